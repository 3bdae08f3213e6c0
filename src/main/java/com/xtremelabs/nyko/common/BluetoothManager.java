/*
 * Reports whether the device has a Bluetooth adapter and whether a gamepad connection may go
 * ahead, and can ask for the adapter to be switched on. Each check swallows any exception and
 * answers false instead.
 */
package com.xtremelabs.nyko.common;

import android.bluetooth.BluetoothAdapter;

public class BluetoothManager {

	public static boolean hasBluetoothStackImplementation(){
		boolean has_bluetooth = false;

		try
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null)
			{
				has_bluetooth = true;
			}
		}
		catch(Exception ex){ }

		return has_bluetooth;
	}

	public static boolean deviceHasBluetooth() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

    public static boolean isPermittedToConnect() {
        boolean permittedToConnect = false;

        try
        {
            if (deviceHasBluetooth())
            {
                // Connecting is allowed if the stored "manageBT" flag is set (false when absent)
                // or the adapter is already enabled. A device with no adapter always gets false.
                boolean managingBT = NykoPreferences.getBoolean("manageBT", /*defaultValue*/false);
                if(managingBT || BluetoothAdapter.getDefaultAdapter().isEnabled())
                {
                    permittedToConnect = true;
                }
            }
        }
        catch(Exception ex){ }

        return permittedToConnect;
    }
    
    public static void ensureBluetoothIsOn() {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
				// enable() only requests the switch, so the adapter may still be off when this
				// returns.
				bluetoothAdapter.enable();
			}
		} catch (Exception e) {
		}
	}

}
