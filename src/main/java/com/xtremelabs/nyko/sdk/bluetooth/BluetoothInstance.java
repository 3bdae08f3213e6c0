/*
 * Keeps one process-wide instance that wraps the default adapter. The adapter is fetched again on
 * every call, so with no adapter each operation becomes a no-op or returns false. The instance
 * holds the found device and the handshake for other classes. It registers its four receivers on
 * the running service and remembers that service so they can be unregistered later. initInstance
 * must run before get or unbondDeviceIfAlreadyBonded, which dereference the instance.
 */
package com.xtremelabs.nyko.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.xtremelabs.nyko.sdk.bluetooth.listeners.BluetoothStateListener;
import com.xtremelabs.nyko.sdk.bluetooth.listeners.DeviceFoundListener;
import com.xtremelabs.nyko.sdk.bluetooth.listeners.DisconnectStateListener;
import com.xtremelabs.nyko.sdk.bluetooth.listeners.DiscoveryStateListener;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.NLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton around the device's Bluetooth adapter: on/off, discovery, bonds, the Nyko device
 * found, the running handshake, and the four Bluetooth receivers of the SDK.
 */
public class BluetoothInstance {

    /**
     * Null until initInstance runs; get returns it as it is.
     */
    private static BluetoothInstance instance;

    private FoundDevice foundDevice;
    private NykoBtConnector nykoHandshake;
    private Context listenerContext;
    /**
     * Order matters: registerListeners pairs each index with its intent filter, in this order:
     * state changes, found devices, discovery start and finish, then disconnects.
     */
    private final BroadcastReceiver[] listeners = {new BluetoothStateListener(),
            new DeviceFoundListener(), new DiscoveryStateListener(), new DisconnectStateListener()};

    /**
     * Creates the instance once; later calls keep it, with its found device and receivers.
     */
    public static void initInstance() {
        if (instance == null) {
            instance = new BluetoothInstance();
        }
    }

    public static BluetoothInstance get() {
        return instance;
    }

    /**
     * A device still bonded from an earlier session is unbonded, so that pairing starts afresh.
     */
    public static void unbondDeviceIfAlreadyBonded(FoundDevice device) {
        // Any other bond state, including bonding in progress, is left alone.
        if (device.DEVICE.getBondState() == BluetoothDevice.BOND_BONDED) {
            get().unpairDevice(device.DEVICE);
        }
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean doesBluetoothExist() {
        return adapter() != null;
    }

    public boolean isOn() {
        return adapter() != null && adapter().isEnabled();
    }

    /**
     * Turns the adapter on; discovery starts when BluetoothStateListener hears STATE_ON.
     *
     * @return false if there is no adapter or it refused to turn on
     */
    public boolean initBluetooth() {
        // If the adapter is already on, this returns true without calling enable; otherwise
        // enable's result says only whether turning on has started, not whether it finished.
        return adapter() != null && (adapter().isEnabled() || adapter().enable());
    }

    public void turnOffBluetooth() {
        if (adapter() != null) {
            adapter().disable();
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> devices = adapter() == null ? null : adapter().getBondedDevices();
        // Never returns null, so callers can iterate without a check.
        return devices == null ? new HashSet<BluetoothDevice>() : devices;
    }

    /**
     * Starts removing the bond; the caller waits for BOND_NONE.
     */
    public void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is a hidden BluetoothDevice method reached by reflection; if it is absent
            // or fails, the error is only logged.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            NLog.d("Unable to unpair " + device + ": " + e);
        }
    }

    /**
     * Unpairs the found device.
     *
     * @return true if there was a found device to unpair
     */
    public boolean unpairDevice() {
        if (foundDevice == null) {
            return false;
        }
        unpairDevice(foundDevice.DEVICE);
        return true;
    }

    public void startDiscovery() {
        if (adapter() != null) {
            adapter().startDiscovery();
        }
    }

    public void stopDiscovery() {
        if (adapter() != null) {
            adapter().cancelDiscovery();
        }
    }

    public boolean isDiscovering() {
        return adapter() != null && adapter().isDiscovering();
    }

    /**
     * Registers the receivers with the Nyko service.
     *
     * @throws Exception if the service is not running
     */
    public void registerListeners() throws Exception {
        Context context = Common.getNykoService();
        if (context == null) {
            throw new Exception("Nyko service is not running");
        }
        // Each receiver's filter covers only the actions that receiver handles; the discovery
        // receiver and the disconnect receiver each take two actions.
        context.registerReceiver(listeners[0], new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        context.registerReceiver(listeners[1], new IntentFilter(BluetoothDevice.ACTION_FOUND));
        IntentFilter discovery = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discovery.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(listeners[2], discovery);
        IntentFilter disconnect = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        disconnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(listeners[3], disconnect);
        // Set last, so areListenersRegistered reports true only after all four registrations have
        // returned.
        listenerContext = context;
    }

    public void unregisterListeners() {
        if (listenerContext != null) {
            for (BroadcastReceiver listener : listeners) {
                // Each unregister is caught on its own, so one failure, such as a receiver that
                // was never registered, does not leave the others registered.
                try {
                    listenerContext.unregisterReceiver(listener);
                } catch (Exception e) {
                    NLog.d("Unable to unregister " + listener + ": " + e);
                }
            }
            // Clearing the context makes a second call a no-op.
            listenerContext = null;
        }
    }

    public boolean areListenersRegistered() {
        return listenerContext != null;
    }

    public FoundDevice getFoundDevice() {
        return foundDevice;
    }

    public void setFoundDevice(FoundDevice foundDevice) {
        this.foundDevice = foundDevice;
    }

    public NykoBtConnector getNykoHandshake() {
        return nykoHandshake;
    }

    public void setNykoHandshake(NykoBtConnector nykoHandshake) {
        this.nykoHandshake = nykoHandshake;
    }
}
