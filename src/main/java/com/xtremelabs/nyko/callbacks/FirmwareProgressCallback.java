/*
 * Forwards each firmware update percentage reported by the Nyko SDK straight to DialogHandler's
 * firmware progress display, with no activity check or filtering.
 */
package com.xtremelabs.nyko.callbacks;

import com.xtremelabs.nyko.sdk.callbacks.NykoFirmwareUpdateProgressCallback;
import com.xtremelabs.nyko.views.DialogHandler;

public class FirmwareProgressCallback implements NykoFirmwareUpdateProgressCallback {

	@Override
	public void onProgressUpdate(int percent) {
		DialogHandler.updateFirmwareUpdateProgress(percent);
	}
}
