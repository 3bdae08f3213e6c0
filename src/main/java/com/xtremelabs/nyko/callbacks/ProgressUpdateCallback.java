/*
 * Converts the SDK's progress state changes into a percentage shown on the scanning dialog. A
 * ProgressHandler owned by this callback receives each change through updateProgress and is then
 * asked for the percentage, which is posted to the UI thread.
 */
package com.xtremelabs.nyko.callbacks;

import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProgressHandler;
import com.xtremelabs.nyko.sdk.callbacks.NykoProgressCallback;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.views.DialogHandler;

public class ProgressUpdateCallback implements NykoProgressCallback {
	ProgressHandler progressHandler = new ProgressHandler();

	@Override
	public void onProgressChange(boolean success, ProgressState progress) {
		if (ActivityHandler.getActivity() != null) {
			NLog.d("ProgressUpdateCallback : onProgressChange : " + progress.name());
			progressHandler.updateProgress(success, progress);
			// The percentage is read on the calling thread and captured as final, so the runnable
			// shows the value as of this call.
			final int percent = progressHandler.getProgress();

			if (ActivityHandler.getActivity() != null) {
				ActivityHandler.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// update progress dialog
						try {
							// Any exception here is ignored, and that percentage is simply not
							// shown.
							DialogHandler.getScanningDialog().setProgress(percent);
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}
}
