/*
 * Treats a string bundle as a Bluetooth error message: it logs the text, and when the text
 * contains "refused", "failed" or "abort" it reports the controller as disconnected through
 * BluetoothManager.
 */
package com.xtremelabs.nyko.sdk.bluetooth.callbacks;

import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.common.NLog;

public class BluetoothErrorOccurredCallback extends DefaultCallback {

    public void callback(Object bundle) {
        super.callback(bundle);
        // The bundle must be a non-null String; any other type fails this cast.
        String errorString = (String)bundle;

        NLog.d("Error Occurred caught from ErrorOccurredCallback: " + errorString);

        if (errorString.contains("refused") || errorString.contains("failed") ||
                errorString.contains("abort")) {
            BluetoothManager.handleControllerDisconnected();
        }

    }

}
