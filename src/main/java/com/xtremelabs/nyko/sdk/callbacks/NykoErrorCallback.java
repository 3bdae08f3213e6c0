package com.xtremelabs.nyko.sdk.callbacks;

/**
 * The error code is a plain int; no enum in this package lists its values.
 */
public interface NykoErrorCallback {

    /**
     *
     * @param errorCode integer representation of an NYKO related error.
     * @param message a message describing the error.
     */
    void onError(int errorCode, String message);
}
