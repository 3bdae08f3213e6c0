/*
 * Fetches the firmware JSON in the background and hands it to the host activity, which is cast to
 * DownloadCallback.
 */
package com.xtremelabs.nyko.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xtremelabs.nyko.common.HttpUtil;

import org.json.JSONObject;

public class DownloadFirmwareJSONTask extends AsyncTask<Void, Void, Void> {

	Activity context;
	ProgressDialog firmwareJSONProgressDialog;

	JSONObject result = null;

	public DownloadFirmwareJSONTask(Activity c, ProgressDialog pd) {
		context = c;
		firmwareJSONProgressDialog = pd;
	}

	protected Void doInBackground(Void... arg0) {
		// The popup request runs on the background thread; if the cast or the callback throws, the
		// error is printed and the fetch still runs.
		try {
			((DownloadCallback)context).displayUpdateJSONPopup();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The JSON is kept in a field because the task's result type is Void; onPostExecute reads
		// it on the UI thread.
		result = HttpUtil.getNykoFirmwareJSON();

		return null;
	}

	protected void onPostExecute(Void Result) {
		try {
			((DownloadCallback)context).firmwareJSONCallback(result);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
