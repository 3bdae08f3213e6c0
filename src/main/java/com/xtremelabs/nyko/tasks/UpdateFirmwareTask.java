/*
 * Flashes a firmware file in the background through FirmwareUpdaterUtility, which also receives
 * the progress dialog. The outcome goes to the host activity through handleUpdateStatus.
 */
package com.xtremelabs.nyko.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import com.xtremelabs.nyko.common.FirmwareUpdaterUtility;

public class UpdateFirmwareTask extends AsyncTask<Void, Void, Void> {

	Activity context;
	ProgressDialog updateProgressDialog;
	BluetoothDevice currentDevice;
	/**
	 * Replaced by the upgrade call's result in doInBackground, before onPostExecute reads it.
	 */
	boolean success = true;
	String filename;

	public UpdateFirmwareTask(Activity c, BluetoothDevice btd,
			ProgressDialog progress, String file) {
		context = c;
		currentDevice = btd;
		updateProgressDialog = progress;
		filename = file;
	}

	protected Void doInBackground(Void... params) {
		// The activity's base context, not the activity itself, is handed to the updater.
		success = FirmwareUpdaterUtility.upgradeFirmware(
				context.getBaseContext(), updateProgressDialog, filename);

		return null;
	}

	protected void onPostExecute(Void result) {
		try {
		((DownloadCallback)context).handleUpdateStatus(success);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
