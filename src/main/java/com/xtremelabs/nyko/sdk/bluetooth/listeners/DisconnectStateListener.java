/*
 * Logs ACL disconnect-requested and disconnected broadcasts for a device and takes no further
 * action on either.
 */
package com.xtremelabs.nyko.sdk.bluetooth.listeners;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xtremelabs.nyko.sdk.common.NLog;

public class DisconnectStateListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        NLog.d("Got intent in DisconnectStateListener: " + intent.getAction());

        // Any other action is logged once above and otherwise ignored.
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
            NLog.d("Received Disconnect Request");

        } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            NLog.d("Received Disconnect");

        }

    }

}
