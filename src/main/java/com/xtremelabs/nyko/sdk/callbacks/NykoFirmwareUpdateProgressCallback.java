/*
 * Listener for firmware update progress, reported as a single integer.
 */
package com.xtremelabs.nyko.sdk.callbacks;

public interface NykoFirmwareUpdateProgressCallback {
    public void onProgressUpdate(int progress);
}
