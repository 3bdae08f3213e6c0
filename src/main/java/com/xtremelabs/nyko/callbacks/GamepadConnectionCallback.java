package com.xtremelabs.nyko.callbacks;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.callbacks.NykoGamepadConnectionCallback;
import com.xtremelabs.nyko.views.DialogHandler;

/**
 * Class used to handle callbacks related to bluetooth controller connection state.
 */
public class GamepadConnectionCallback implements NykoGamepadConnectionCallback {
	/**
	 * Cleared when discovery starts and set when a device is found; read at discovery end to
	 * decide on the not-found dialog.
	 */
	public boolean foundDevice = false;

	/**
	 * Receives callback from Nyko SDK regarding gamepad connection state.
	 */
	@Override
	public void onGamepadStateChanged(int state) {
		// Exceptions from dialog handling are logged instead of reaching the SDK caller.
		try{
			// checks to see that we're on an activity to do stuff properly
			if (ActivityHandler.getActivity() == null) {
				return;
			}

			// take the proper action based on the current state
			switch (state) {
			case NykoStates.NYKO_BLUETOOTH_DISCOVERY_STARTED:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: BT discovery started");
				break;
				
			case NykoStates.NYKO_BLUETOOTH_DISCOVERY_ENDED:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: BT discovery ended");
				handleDiscoveryFinished();
				break;

			case NykoStates.NYKO_GAMEPAD_DEVICE_FOUND:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: BT device found");
				handleDeviceFound();
				break;

			case NykoStates.NYKO_GAMEPAD_DEVICE_CONNECTED:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: BT device connected");
				handleDeviceConnected();
				break;
				
			case NykoStates.NYKO_GAMEPAD_DEVICE_DISCONNECTED:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: BT device disconnected");
				handleDeviceDisconnected();
				break;
				
			case NykoStates.NYKO_GAMEPAD_FIRMWARE_UPDATE_FINISHED:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: firmware finished");
				handleFirmwareUpdateFinished();
				break;
				
			case NykoStates.NYKO_GAMEPAD_FIRMWARE_UPDATE_FAILED:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: Firmware failed");
				handleFirmwareUpdateFailed();
				break;

			default:
				NLog.d("GamepadConnectionCallback : onGamepadStateChanged: Unknown state");
				break;
			}
		} catch(Exception e){
			NLog.d("GamepadConnectionCallback onGamepadStateChanged exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog is closed before the result dialog is shown.
	 */
	private void handleFirmwareUpdateFinished() {
		DialogHandler.dismissFirmwareUpgradeDialog();
		DialogHandler.showFirmwareUpdateSuccessDialog();
	}

	private void handleFirmwareUpdateFailed() {
		DialogHandler.dismissFirmwareUpgradeDialog();
		DialogHandler.showFirmwareUpdateFailedDialog();
	}

	/**
	 * Method to handle the start of BT discovery.
	 */
	public void handleDiscoveryStarted() {
		// Reset first so a device from an earlier scan cannot suppress the not-found dialog.
		foundDevice = false;
		// show progress dialog
		if (ActivityHandler.getActivity() != null) {
			// Dialogs must be changed on the UI thread, so the work is posted there.
			ActivityHandler.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// show scanning dialog
					try {
						DialogHandler.showScanningDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Method to handle the end of Bluetooth discovery. If a device has not been
	 * found at this point we'll let the user know that their gamepad can't be
	 * found.
	 */
	private void handleDiscoveryFinished() {
		// If a device was found, the scanning dialog stays open here and is closed on connect or
		// disconnect.
		if (ActivityHandler.getActivity() != null && !foundDevice) {
			ActivityHandler.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// close progress dialog, present gamepad not found
					// dialog
					DialogHandler.dismissScanningDialog();
					DialogHandler.showControllerNotFoundDialog();
				}
			});
		}
	}

	/**
	 * Method to handle the connection of a Nyko Playpad device. Closes the
	 * scanning and controller not found dialogs.
	 */
	private void handleDeviceConnected() {
		try {
			// Both dialogs are dismissed on connect, so a not-found dialog from an earlier scan is
			// cleared too.
			ActivityHandler.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogHandler.dismissScanningDialog();
					// if the controller state has advanced, always dismiss that alert
					DialogHandler.dismissControllerNotFoundDialog();
				}
			});
		} catch (Exception e) {
			NLog.d("Error closing dialogs: " + e);
		}
		ActivityHandler.getActivity();
		ActivityHandler.getControllerActivity();
	}

	private void handleDeviceFound() {		
		// Set on the calling thread before posting, so discovery end sees it even if the posted
		// task has not run yet.
		foundDevice = true;

		// Found a device, so tell the user we're connecting to it.
		if (ActivityHandler.getActivity() != null) {

			ActivityHandler.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The scanning dialog is reused to show the connecting message.
						DialogHandler.getScanningDialog().setMessage(Common.getString(R.string.dialog_connecting));
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Method to handle the disconnection of a Nyko Playpad. Closes the
	 * scanning dialog.
	 */
	private void handleDeviceDisconnected() {
		DialogHandler.dismissScanningDialog();
		ActivityHandler.getActivity();
		ActivityHandler.getControllerActivity();
	}

}
