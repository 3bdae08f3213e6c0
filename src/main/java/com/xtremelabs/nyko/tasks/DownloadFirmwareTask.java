/*
 * Downloads a firmware file from a URL under a given filename in the background, then reports
 * success and that filename to the host activity through DownloadCallback.
 */
package com.xtremelabs.nyko.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xtremelabs.nyko.common.HttpUtil;

public class DownloadFirmwareTask extends AsyncTask<Void, Void, Void> {

	Activity context;
	ProgressDialog updateProgressDialog;
	String urlString;
	String filename;

	/**
	 * Stays false unless the download call returns true, and is read by onPostExecute.
	 */
	boolean success = false;

	public DownloadFirmwareTask(Activity c, ProgressDialog pd, String url,
			String file) {
		context = c;
		urlString = url;
		filename = file;
		updateProgressDialog = pd;
	}

	protected Void doInBackground(Void... params) {
		
		// Any exception from the cast or the popup request is only printed, so the download still
		// runs.
		try {
			((DownloadCallback)context).displayDownloadFirmwarePopup();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		success = HttpUtil.downloadNykoFirmwareFile(context, urlString,
				filename);
		
		return null;
	}

	protected void onPostExecute(Void result) {		
		try {
			((DownloadCallback)context).firmwareDownloadCallback(success, filename);
		}
		catch(Exception e) {
			e.printStackTrace();
		}	
	}
}
