/*
 * Part of the PlayPad stand-in (see PlayPad): the device's Bluetooth adapter as it sees the pads
 * in range. Discovery announces each pad (ACTION_DISCOVERY_STARTED, ACTION_FOUND with the device
 * and its name, and ACTION_DISCOVERY_FINISHED when cancelled or after 12 s); the bonded devices
 * are the bonded pads.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.HashSet;
import java.util.Set;

@Implements(BluetoothAdapter.class)
public class PadBluetoothAdapter extends ShadowBluetoothAdapter {

    private volatile boolean discovering;

    @Implementation
    protected boolean startDiscovery() {
        if (!isEnabled()) {
            return false;
        }
        discovering = true;
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // Every pad is announced at once, inside startDiscovery before it returns, unlike
        // Android's adapter, which reports found devices asynchronously while the inquiry runs.
        for (PlayPad pad : PlayPad.all()) {
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, getRemoteDevice(pad.address))
                    .putExtra(BluetoothDevice.EXTRA_NAME, pad.name));
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::cancelDiscovery, 12000);
        return true;
    }

    @Implementation
    protected boolean cancelDiscovery() {
        if (discovering) {
            discovering = false;
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        return true;
    }

    @Implementation
    protected boolean isDiscovering() {
        return discovering;
    }

    @Implementation
    protected Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bonded = new HashSet<>(super.getBondedDevices());
        for (PlayPad pad : PlayPad.all()) {
            if (pad.bonded) {
                bonded.add(getRemoteDevice(pad.address));
            }
        }
        return bonded;
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
