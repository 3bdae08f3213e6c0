/*
 * Listener for SDK progress: the reached ProgressState and whether it succeeded.
 */
package com.xtremelabs.nyko.sdk.callbacks;

import com.xtremelabs.nyko.sdk.common.ProgressState;

public interface NykoProgressCallback {
    public void onProgressChange(boolean success, ProgressState state);
}
