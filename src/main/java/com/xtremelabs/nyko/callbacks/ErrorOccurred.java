/*
 * Turns error callbacks from the Nyko SDK into error dialogs while an activity exists. onError
 * logs the code and message, then for a gamepad disconnection or a Bluetooth communication error
 * looks up the matching string resource and passes it to DialogHandler.showErrorMessage; other
 * codes only produce the log line. Any exception thrown along the way is caught and logged so it
 * does not propagate back to the caller.
 */
package com.xtremelabs.nyko.callbacks;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.sdk.NykoErrors;
import com.xtremelabs.nyko.sdk.callbacks.NykoErrorCallback;
import com.xtremelabs.nyko.views.DialogHandler;

public class ErrorOccurred implements NykoErrorCallback {

	@Override
	public void onError(int errorCode, String errorMessage) {
		try {
			// With no current activity there is nothing to show a dialog on, so the error is
			// dropped without even being logged.
			if (ActivityHandler.getActivity() != null) {
				NLog.d("ErrorOccurredCallback - Code: +" + errorCode + " errorMessage:" + errorMessage);

				// only gamepad disconnection and BT communication errors show a dialog
				if (errorCode == NykoErrors.ERROR_SERVICE_GAMEPAD_DISCONNECTED
						|| errorCode == NykoErrors.ERROR_BT_COMMUNICATIONS) {
					String message = "";
					switch (errorCode) {
					case NykoErrors.ERROR_BT_COMMUNICATIONS:
						NLog.d("Error Occurred - ERROR_BT_COMMUNICATIONS");
						message = Common.getString(R.string.dialog_errorBluetoothDisconnect);
						break;
					case NykoErrors.ERROR_SERVICE_BIND:
						NLog.d("Error Occurred - ERROR_SERVICE_BIND");
						break;
					case NykoErrors.ERROR_SERVICE_UNBIND:
						NLog.d("Error Occurred - ERROR_SERVICE_UNBIND");
						break;
					case NykoErrors.ERROR_KEY_UNKOWN_INPUT:
						NLog.d("Error Occurred - ERROR_KEY_UNKNOWN_INPUT");
						break;
					case NykoErrors.ERROR_SERVICE_GAMEPAD_CONNECTION:
						NLog.d("Error Occurred - ERROR_SERVICE_GAMEPAD_CONNECTION");
						break;
					case NykoErrors.ERROR_SERVICE_GAMEPAD_DISCONNECTED:
						NLog.d("Error Occurred - ERROR_SERVICE_GAMEPAD_DISCONNECTED");
						message = Common.getString(R.string.dialog_errorDeviceDisconnected);
						break;
					case NykoErrors.ERROR_SERVICE_NOT_YET_CONNECTED:
						NLog.d("Error Occurred - ERROR_SERVICE_NOT_YET_CONNECTED");
						break;
					case NykoErrors.ERROR_UNPAIRING:
						NLog.d("Error Occurred - ERRORUNPAIRING");
						break;
					}		

					// Only the two codes allowed by the filter above reach the switch, and both
					// set message, so the dialog never receives the empty default.
					DialogHandler.showErrorMessage(message);
				}
			}
		} catch (Exception e) {
			// Failures while logging, loading the string or showing the dialog end here and are
			// only logged.
			NLog.d("ErrorOccurred onErrorOccurred exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
