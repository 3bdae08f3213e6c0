/*
 * Receives Bluetooth adapter state broadcasts and records the latest known state. Each time the
 * adapter reports it is on, it also starts device discovery through BluetoothInstance. States
 * other than the four adapter states are ignored.
 */
package com.xtremelabs.nyko.sdk.bluetooth.listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.common.NLog;

public class BluetoothStateListener extends BroadcastReceiver {

    /**
     * Starts as off, so the listener assumes the adapter is off until the first broadcast arrives.
     */
    private int currentState = BluetoothAdapter.STATE_OFF;


    @Override
    public void onReceive(Context context, Intent intent) {

        NLog.d("Got intent in BluetoothStateListener");

        // Falls back to -1 when the intent carries no state extra, which lands in the default
        // branch and leaves currentState unchanged.
        int nextState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

        switch (nextState) {
            case BluetoothAdapter.STATE_TURNING_OFF:
                currentState = BluetoothAdapter.STATE_TURNING_OFF;
                break;

            case BluetoothAdapter.STATE_OFF:
                currentState = BluetoothAdapter.STATE_OFF;
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                currentState = BluetoothAdapter.STATE_TURNING_ON;
                break;

            case BluetoothAdapter.STATE_ON:
                // Discovery is started before the state is recorded, on each ON broadcast,
                // including a repeated ON.
                BluetoothInstance.get().startDiscovery();
                currentState = BluetoothAdapter.STATE_ON;
                break;

            default:

                break;
        }
    }

}
