/*
 * Debug logging under the NykoService tag, switched on or off by Constants.LOG.
 */
package com.xtremelabs.nyko.sdk.common;

import android.util.Log;

public class NLog {

    public static void d(String msg) {
        if (Constants.LOG) {
            Log.d(Constants.DEBUG, msg);
        }
    }

}
