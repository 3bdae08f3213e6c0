package com.xtremelabs.nyko;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SplashScreenActivity - This is the class that controls what is shown when the
 *         App first starts up.
 */
public class SplashScreenActivity extends KeyRemapperActivity {

	// Set the duration of the splash screen
	private static final int SLEEP_TIMER = 4500;
	private Thread splashThread;
	private ImageView logo;
	public int downloadcount = 0;
	JSONObject gamelist;
	BluetoothAdapter mBluetoothAdapter;
	boolean deviceBonded = false;
	boolean deviceConnected = false;
	/**
	 * Guards startDefaultActivity, which the splash thread, a failed download and the third saved
	 * list can all reach. Only the first call opens the selector, and none after the user left.
	 */
	boolean launched = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		

		setContentView(R.layout.splash_screen);
		downloadcount = 0;
		
		// One task per list mode. Each saves its result on the main thread, and all three must
		// succeed for an early launch.
		new downloadGamesListTask().execute("1");
		new downloadGamesListTask().execute("3");
		new downloadGamesListTask().execute("4");

		logo = (ImageView) findViewById(R.id.splashImage);
		if (logo != null) {
			logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					interuptThread();
				}
			});
		}

		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Sleeps in 100 ms steps, 45 of them for 4500 ms.
					while (waited < SLEEP_TIMER) {
						sleep(100);
						waited += 100;
					}

				} catch (InterruptedException e) {
					// interrupted by a tap on the logo; launch right away
				} finally {
					// Runs whether the wait ends or a tap interrupts it, so the selector opens
					// after about 4.5 s at most.
					startDefaultActivity();

				}
			}
		};
		splashThread.start();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void interuptThread() {
		try {
			splashThread.interrupt();
		} catch (Exception e) {
			// do nothing

		}

	}

	public synchronized void startDefaultActivity() {
		// Once the user has left the splash screen, nothing opens the selector.
		if (!launched && !isFinishing()){
			Intent intent = new Intent(this, HIDGameSelectorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			launched = true;
		}
	}

	/**
	 * Returns null on any network or parse failure instead of throwing.
	 */
	public JSONArray downloadGamesListJson(String type) {
		JSONArray jObject = null;
		try {
			String downloadurl = "http://api.gamelist.example/api/games/list/?mode="
					+ type;
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(downloadurl);

			HttpResponse response = httpclient.execute(httpget);
			InputStream is = response.getEntity().getContent();
			jObject = new JSONArray(convert(is));
		} catch (Exception e) {
		}
		return jObject;

	}

	/**
	 * Saves the downloaded JSON data to a file.
	 */
	public synchronized void saveJsonToFile(JSONArray data, String type) {
		// A missing list opens the selector at once without waiting for the other downloads.
		if (data == null) {
			startDefaultActivity();
		} else {
			try {
				/** save the array to file */
				FileOutputStream fos = null;
				if (type.equals("1")) {
					fos = openFileOutput("hid_gamelist_download.json",
							Context.MODE_PRIVATE);
				} else if (type.equals("3")) {
					fos = openFileOutput("mouse_gamelist_download.json",
							Context.MODE_PRIVATE);
				} else if (type.equals("4")) {
					fos = openFileOutput("keyboard_gamelist_download.json",
							Context.MODE_PRIVATE);
				}

				// A type other than "1", "3" or "4" leaves fos null. The resulting exception is
				// caught below and launches the selector.
				try {
					fos.write(data.toString().getBytes());
				} finally {
					fos.close();
				}
				downloadcount++;
			} catch (Exception e) {
				e.printStackTrace();
				this.startDefaultActivity();
				return;
			}

			// Reached with a count of 3 only after all three lists were written. A failed write
			// returns early without counting.
			if (downloadcount >= 3) {
				startDefaultActivity();
			}
		}
	}

	public synchronized void handleBluetoothStatus(){
		if (downloadcount >= 3) {
			startDefaultActivity();
		} 
	}
	/**
	 * Reads in the InputStream and gives you a string back
	 */
	private String convert(InputStream stream) {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(stream));
		StringBuilder result = new StringBuilder();
		String line = null;
		try {
			try {
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings, so each line gets "\n" back. The JSON changes
					// only in whitespace.
					result.append(line + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}

	private class downloadGamesListTask extends
			AsyncTask<String, Void, Void> {
		JSONArray data = null;
		String type = "";

		@Override
		protected Void doInBackground(String... mode) {

			type = mode[0];
			data = downloadGamesListJson(mode[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			saveJsonToFile(this.data, this.type);
		}
	}

}
