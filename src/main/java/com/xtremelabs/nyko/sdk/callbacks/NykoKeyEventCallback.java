package com.xtremelabs.nyko.sdk.callbacks;

import com.xtremelabs.nyko.sdk.NykoKeyEvent;

public interface NykoKeyEventCallback {
    /**
     *
     * @param keyCode native Android int of a key that is being pressed
     * @param event an intuitive event that is pressed, released, or both. ie) X button
     */
    void onKeyPressed(int keyCode, NykoKeyEvent event);
    /**
     * All four hooks take the same arguments; implement unused ones as empty methods.
     */
    void onKeyUp(int keyCode, NykoKeyEvent event);
    void onKeyDown(int keyCode, NykoKeyEvent event);
    void onKeyEvent(int keyCode, NykoKeyEvent event);
}
