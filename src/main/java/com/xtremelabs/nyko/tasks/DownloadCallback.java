/*
 * Callbacks that the firmware tasks invoke on their host activity to report results and request
 * popups; the activity must implement this interface.
 */
package com.xtremelabs.nyko.tasks;

import org.json.JSONObject;

public interface DownloadCallback {
	void firmwareDownloadCallback(boolean success, String filename);
	void firmwareJSONCallback(JSONObject firmwareJSON);
	void displayUpdateJSONPopup();
	void displayDownloadFirmwarePopup();
	void displayErrorPopup(String message);
	void handleUpdateStatus(boolean success);
}
