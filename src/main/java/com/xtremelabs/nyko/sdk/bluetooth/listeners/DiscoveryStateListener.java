/*
 * Tracks discovery start and finish broadcasts. Each one sets BluetoothManager's searching flag,
 * then forwards the matching discovery state to the service's gamepad connection listeners. Other
 * actions are logged and ignored.
 */
package com.xtremelabs.nyko.sdk.bluetooth.listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.NLog;

public class DiscoveryStateListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        NLog.d("Got intent in DiscoveryStateListener: " + intent.getAction());

        if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

            // The flag is updated before the notification is sent.
            BluetoothManager.setSearchingForGamepad(true);
            // The service is used without a null check, so it must be set in Common before
            // discovery broadcasts arrive.
            Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_BLUETOOTH_DISCOVERY_STARTED);

        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

            BluetoothManager.setSearchingForGamepad(false);
            Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_BLUETOOTH_DISCOVERY_ENDED);

        }

    }

}
