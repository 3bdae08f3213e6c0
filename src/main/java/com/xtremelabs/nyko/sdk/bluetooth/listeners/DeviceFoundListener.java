/*
 * Handles device-found broadcasts during discovery. For each non-null device it reports scan
 * progress and classifies the device by its MAC address. A recognised controller that is not
 * already the stored found device then goes through handleDeviceFound. That stops discovery,
 * removes any existing bond, stores the device, notifies the service and starts pairing.
 */
package com.xtremelabs.nyko.sdk.bluetooth.listeners;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.Constants;
import com.xtremelabs.nyko.sdk.common.ProgressState;

public class DeviceFoundListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);

        // When the intent carries no device, nothing below runs and no progress is reported.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (device != null) {
            // Progress is reported as a success for every non-null device, including ones that
            // turn out to be UNKNOWN.
            Common.updateProgress(true, ProgressState.SCAN_FOR_DEVICES);

            Constants.ControllerType controllerType = Constants.ControllerType
                    .getControllerTypeFromMac(device.getAddress());

            // UNKNOWN means no controller matcher accepted the address, so the device is ignored.
            if (controllerType != Constants.ControllerType.UNKNOWN) {
                // The name is whatever the broadcast's name extra holds and may be null; it is
                // passed through unchanged.
                FoundDevice foundDevice = new FoundDevice(name, device, controllerType);

                // Only handle a device that is not already the current found device
                if (BluetoothInstance.get().getFoundDevice() == null ||
                        !foundDevice.DEVICE_MAC.equals(BluetoothInstance.get().getFoundDevice().DEVICE_MAC)) {
                    handleDeviceFound(foundDevice);
                }
            }
        }

    }

    private void handleDeviceFound(FoundDevice foundDevice) {

        // Runs in a fixed order: discovery is stopped and any old bond removed, then the device is
        // stored before listeners hear of it and before pairing begins.
        BluetoothInstance.get().stopDiscovery();

        BluetoothInstance.unbondDeviceIfAlreadyBonded(foundDevice);

        BluetoothManager.setFoundDevice(foundDevice);

        Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_DEVICE_FOUND);

        BluetoothManager.startPairing(foundDevice);

    }

}
