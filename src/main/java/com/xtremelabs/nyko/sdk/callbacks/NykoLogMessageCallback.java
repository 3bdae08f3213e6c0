package com.xtremelabs.nyko.sdk.callbacks;

/**
 * isErrorLog lets implementations route error messages apart from debug output.
 */
public interface NykoLogMessageCallback {

    /**
     * @param TAG the TAG
     * @param message a string message
     * @param isErrorLog if the message was an error message
     */
    public void onLogMessageReceived(String TAG, String message, boolean isErrorLog);

}
