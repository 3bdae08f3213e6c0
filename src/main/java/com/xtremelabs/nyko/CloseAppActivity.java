/*
 * Closes the tray notifier and finishes at once in onCreate, so launching it shows no screen.
 */
package com.xtremelabs.nyko;

import android.os.Bundle;

import com.xtremelabs.nyko.common.NykoTrayNotifier;

public class CloseAppActivity extends KeyRemapperActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NykoTrayNotifier.closeTrayNotifier();
        finish();
    }
}
