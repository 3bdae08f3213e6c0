/*
 * Hosts the advanced settings screen: a row that toggles the screen lock held by ServiceHandler, a
 * row that opens the input method picker, and a row that starts a firmware update. The update runs
 * as a chain. The user picks "android" or "pc" into firmwareType, a manifest download is started,
 * and firmwareJSONCallback picks an entry and starts a firmware download to "nykofw.bin".
 * firmwareDownloadCallback then starts UpdateFirmwareTask, and handleUpdateStatus shows the
 * result. Every stage shares the progressDialog field, so each stage dismisses the previous dialog
 * before building its own.
 */
package com.xtremelabs.nyko;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.FirmwareUpdaterUtility;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.tasks.DownloadCallback;
import com.xtremelabs.nyko.tasks.DownloadFirmwareJSONTask;
import com.xtremelabs.nyko.tasks.DownloadFirmwareTask;
import com.xtremelabs.nyko.tasks.UpdateFirmwareTask;

import org.json.JSONObject;

public class AdvancedSettingsActivity extends KeyRemapperActivity implements DownloadCallback {
	CheckBox isScreenLockedBox;
	RelativeLayout lockScreen;
	RelativeLayout inputMethod;
	RelativeLayout firmwareUpdate;
	TextView fwLabel;
	ProgressDialog progressDialog;
	BluetoothDevice device;
	AlertDialog chooseFirmwarePopup;
	public String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NykoApplication.initialize(this);
		ActivityHandler.setAdvancedGameSettingsActivity(this);
		setContentView(R.layout.activity_adv_settings);

		lockScreen = (RelativeLayout) findViewById(R.id.adv_settings_lockscreen_container);
		// The container rows, not their child views, are made focusable so that focus navigation
		// lands on a whole row, which then handles the click.
		lockScreen.setFocusable(true);
		
		inputMethod = (RelativeLayout) findViewById(R.id.adv_settings_inputmethod_container);
		inputMethod.setFocusable(true);
		
		firmwareUpdate = (RelativeLayout) findViewById(R.id.adv_settings_firmware_container);
		firmwareUpdate.setFocusable(true);
		
		isScreenLockedBox = (CheckBox) findViewById(R.id.adv_settings_lockscreen_checkbox);
		fwLabel = (TextView) findViewById(R.id.adv_settings_firmware_label);
		// The checkbox only displays state: with focus and clicks disabled, a tap falls through to
		// the lockScreen row, whose handler decides what happens.
		isScreenLockedBox.setFocusable(false);
		isScreenLockedBox.setClickable(false);
		lockScreen.setOnClickListener(handleLockScreen);
		inputMethod.setOnClickListener(handleInputMethod);
		firmwareUpdate.setOnClickListener(handleFirmwareUpdate);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Lock state lives in ServiceHandler, so it is read again on every resume in case it
		// changed while the screen was hidden.
		isScreenLockedBox.setChecked(ServiceHandler.get().isScreenLock());
	}


	@Override
	public void onBackPressed() {
		// super is not called, so Back always switches to the game selector instead of simply
		// finishing this activity.
		ActivityHandler.startHIDGameSelectorActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Service mode is switched off whenever the screen leaves the foreground, including
		// partway through an update.
		FirmwareUpdaterUtility.disableServiceMode();
	}

	DialogInterface.OnDismissListener refreshLockStatus = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			isScreenLockedBox.setChecked(ServiceHandler.get().isScreenLock());
		}
	};

	View.OnClickListener handleLockScreen = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// If the screen is locked;
			if (ServiceHandler.get().isScreenLock()) {
				// The Common flags decide whether a confirmation dialog appears first; when a flag
				// is false, the lock or unlock is applied directly.
				if (Common.displayCheckBoxUnlock) {
					Common.showCheckBoxUnlock(refreshLockStatus);
				} else {
					ServiceHandler.get().unlockScreen();
				}
			}
			// If the screen is unlocked;
			else {
				if (Common.displayCheckBox) {
					Common.showCheckBox(refreshLockStatus);
				} else {
					ServiceHandler.get().lockScreen();
				}
			}
			isScreenLockedBox.setChecked(ServiceHandler.get().isScreenLock());
		}
	};
	
	View.OnClickListener handleInputMethod = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NykoInputMethodHelper.dismissKeyboard();
			ActivityHandler.getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							NykoInputMethodHelper.showInputMethodPicker();
						}
					}
					);
		}
	};
	
	/**
	 * Set to "android" or "pc" by the chooser buttons before the manifest task starts, then used
	 * as the top-level manifest key; while it is still empty, the manifest lookup finds nothing.
	 */
	String firmwareType = "";
	
	View.OnClickListener handleFirmwareUpdate = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(
					AdvancedSettingsActivity.this);
			builder.setTitle(R.string.dialog_choose_fw_title)
			.setMessage(R.string.dialog_choose_fw_body)
			.setCancelable(true);
			
			builder.setPositiveButton("Android", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					firmwareType = "android";
					
					// Get the JSON firmware manifest
					DownloadFirmwareJSONTask task = new DownloadFirmwareJSONTask(AdvancedSettingsActivity.this, progressDialog);
					task.execute();
					
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton("PC", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					firmwareType = "pc";
					
					// Get the JSON firmware manifest
					DownloadFirmwareJSONTask task = new DownloadFirmwareJSONTask(AdvancedSettingsActivity.this, progressDialog);
					task.execute();
					
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
	};

	@Override
	public void displayErrorPopup(String msg) {
		// This can be called from the task callbacks, so only the dialog construction is posted to
		// the UI thread.
		if (progressDialog != null)
			progressDialog.dismiss();

		final String msgFinal = msg;
		
		runOnUiThread(new Runnable() {	
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AdvancedSettingsActivity.this);
				builder.setMessage(msgFinal)
				.setCancelable(false)
				.setTitle("Error")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Replaces the shared progressDialog with an indeterminate spinner, dismissing any earlier one
	 * so only one progress dialog is ever tracked.
	 */
	public void displayUpdateJSONPopup() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();

				progressDialog = new ProgressDialog(AdvancedSettingsActivity.this);
				progressDialog.setTitle("Downloading Firmware Manifest...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
				.setMessage("Updating firmware on the controller. Please do not power down the PlayPad");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * Same as displayUpdateJSONPopup, differing only in the title.
	 */
	public void displayDownloadFirmwarePopup() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();

				progressDialog = new ProgressDialog(AdvancedSettingsActivity.this);
				progressDialog.setTitle("Downloading Firmware");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
				.setMessage("Updating firmware on the controller. Please do not power down the PlayPad");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
	
	@Override
	public void firmwareJSONCallback(JSONObject result) {
		
		if (progressDialog != null)
			progressDialog.dismiss();
		
		// The device type of the paired PlayPad is the second-level manifest key, under the
		// firmwareType entry.
		String type = FirmwareUpdaterUtility.getDeviceType(this, FirmwareUpdaterUtility.getPlaypadBTD());
		
		try {
			// Example: for {"android":{"T":{"firmwareUrl":"u","version":"v"}}} with firmwareType
			// "android" and type "T", the code downloads u. If firmwareUrl is "", the entry's
			// "error" string is shown instead.
			if(result == null) {
				displayErrorPopup("Error downloading manifest!");
			}
			else if(!result.has(firmwareType)) {
				displayErrorPopup("Firmware not found!");
			}
			else {
				JSONObject json = result.getJSONObject(firmwareType);
				
				if(!json.has(type)) {
					displayErrorPopup("Device not supported!");
				} else {
					String url = json.getJSONObject(type).getString("firmwareUrl");
					String version = json.getJSONObject(type).getString("version");

					if(url != null && url.length() == 0) {
						String error = json.getJSONObject(type).getString("error");
						displayErrorPopup(error);
					} else {
						DownloadFirmwareTask t = new DownloadFirmwareTask(this, progressDialog, url, "nykofw.bin");
						t.execute();
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			displayErrorPopup("Manifest error!");
		}
		
	}

	@Override
	public void firmwareDownloadCallback(boolean success, String file) {
		if (progressDialog != null)
			progressDialog.dismiss();

		if (!success) {
			displayErrorPopup("Firmware not found!");
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// If we had a spinning icon displayed, take that down.
					if (progressDialog != null)
						progressDialog.dismiss();
					progressDialog = new ProgressDialog(AdvancedSettingsActivity.this);
					progressDialog.setTitle("Updating Controller");
					// The horizontal style, starting at 0, lets the update task show determinate
					// progress instead of a spinner.
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog
					.setMessage("Updating firmware on the controller. Please do not power down the PlayPad");
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					progressDialog.show();
				}
			});
			
			UpdateFirmwareTask task = new UpdateFirmwareTask(this, FirmwareUpdaterUtility.getPlaypadBTD(), progressDialog, "nykofw.bin");
			task.execute();
		}
	}

	@Override
	public void handleUpdateStatus(boolean status) {
		if (progressDialog != null)
			progressDialog.dismiss();

		if (status) {
			// On success, the dialog can only be closed through its button, which opens the system
			// Bluetooth settings; the NEW_TASK flag starts them in a task of their own.
			runOnUiThread(new Runnable() {
				
				public void run() {
					KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(
							AdvancedSettingsActivity.this);
					builder.setTitle(R.string.dialog_firmwareUpdateSuccessTitle)
					.setMessage(R.string.dialog_firmwareUpdateSuccessMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.gotoBluetooth, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
							// Show only bluetooth settings activity
							Intent intentBluetooth = new Intent();
							intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
							intentBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AdvancedSettingsActivity.this.startActivity(intentBluetooth);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} else {
			// The OK listener is empty because AlertDialog already dismisses itself when one of
			// its buttons is pressed.
			runOnUiThread(new Runnable() {
				
				public void run() {
					KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(
							AdvancedSettingsActivity.this);
					builder.setMessage(R.string.dialog_firmwareUpdateFailed)
					.setCancelable(false)
					.setTitle(R.string.error)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}
}
