/*
 * Fetches over HTTP GET with a new DefaultHttpClient for each call. Only a 200 response is used.
 * Every failure, whether thrown or from the status, ends in a log line and a null or false result,
 * not an exception.
 */
package com.xtremelabs.nyko.common;

import android.app.Activity;
import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.FileOutputStream;

/**
 * Downloads of the firmware manifest and firmware files.
 */
public class HttpUtil {

	/** The manifest: {"android"|"pc": {deviceType: {"firmwareUrl", "version", "error"}}} */
	public static final String FIRMWARE_MANIFEST_URL = "http://firmware.gamepad.example/firmware/manifest.json";

	/**
	 * @return the firmware manifest, or null on any failure
	 */
	public static JSONObject getNykoFirmwareJSON() {
		try {
			HttpResponse response = get(FIRMWARE_MANIFEST_URL);
			// Any other status makes get return null, which is passed on here as null.
			return response == null ? null : new JSONObject(EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			NLog.d("Firmware manifest download failed: " + e);
			return null;
		}
	}

	/**
	 * Saves the file at url to the app's files under filename.
	 *
	 * @return false on any failure
	 */
	public static boolean downloadNykoFirmwareFile(Activity activity, String url, String filename) {
		try {
			HttpResponse response = get(url);
			if (response == null) {
				return false;
			}
			// The file goes to the app's private files, where
			// FirmwareUpdaterUtility.upgradeFirmware opens it by the same name.
			FileOutputStream fos = activity.openFileOutput(filename, Context.MODE_PRIVATE);
			response.getEntity().writeTo(fos);
			fos.close();
			return true;
		} catch (Exception e) {
			NLog.d("Firmware download failed: " + e);
			return false;
		}
	}

	/** A GET's response, or null unless it is 200 OK. */
	private static HttpResponse get(String url) throws Exception {
		// Exceptions from execute propagate to the public methods, which catch and log them.
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? response : null;
	}
}
