/*
 * Listener that receives gamepad connection state changes as integer codes.
 */
package com.xtremelabs.nyko.sdk.callbacks;

public interface NykoGamepadConnectionCallback {
    void onGamepadStateChanged(int state);

}
