/*
 * Listener pair notified when the service connects and when it disconnects.
 */
package com.xtremelabs.nyko.sdk.callbacks;

public interface NykoServiceStateCallback {
    void onServiceConnected();
    void onServiceDisconnected();
}
