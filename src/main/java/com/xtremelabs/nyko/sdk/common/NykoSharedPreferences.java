/*
 * Keeps one process-wide SharedPreferences handle. Each initPreferences call with a non-null
 * context reopens the private preferences file named by Constants.DEBUG and replaces the handle.
 */
package com.xtremelabs.nyko.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, opened on each bind.
 */
public class NykoSharedPreferences {

    private static SharedPreferences preferences;

    /**
     * @param context the binding activity; null leaves the preferences as they were
     */
    public static void initPreferences(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences(Constants.DEBUG, Context.MODE_PRIVATE);
        }
    }
}
