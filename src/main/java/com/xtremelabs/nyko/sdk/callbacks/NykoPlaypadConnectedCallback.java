/*
 * Listener invoked when a playpad connects, given the integer app state.
 */
package com.xtremelabs.nyko.sdk.callbacks;

public interface NykoPlaypadConnectedCallback {
    void onPlaypadConnected(int appState);

}
