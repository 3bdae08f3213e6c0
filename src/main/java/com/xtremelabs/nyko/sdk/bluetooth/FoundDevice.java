/*
 * Wraps a discovered controller with its name, address and type. It picks the handshake connector
 * and the input driver from the type's driver kind and the platform level. The two socket fields
 * start null and are filled only through their setters.
 */
package com.xtremelabs.nyko.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.xtremelabs.nyko.sdk.common.Constants;
import com.xtremelabs.nyko.sdk.drivers.NykoGamepadDriver;
import com.xtremelabs.nyko.sdk.drivers.NykoHidGamepadDriver;
import com.xtremelabs.nyko.sdk.drivers.NykoPhoneJoyGamepadDriver;

import java.io.IOException;
import java.util.UUID;

/**
 * A Nyko controller found by discovery: the device, its type, and the sockets opened to it.
 */
public class FoundDevice {

    public String DEVICE_NAME;
    public BluetoothDevice DEVICE;
    public String DEVICE_MAC;
    public Constants.ControllerType CONTROLLER_TYPE;

    private BluetoothSocket interruptSocket;
    private BluetoothSocket controlSocket;

    public FoundDevice(String name, BluetoothDevice device, Constants.ControllerType controllerType) {
        DEVICE_NAME = name;
        DEVICE = device;
        // The device must be non-null, because its address is read at construction.
        DEVICE_MAC = device.getAddress();
        CONTROLLER_TYPE = controllerType;
    }

    public UUID getUuid() {
        // UUID.fromString throws IllegalArgumentException if the type's UUID string is malformed.
        return UUID.fromString(CONTROLLER_TYPE.getUuid());
    }

    /**
     * The handshake for this controller. The hidden L2CAP socket constructor that the HID
     * connector needs is gone from API 17, so from there the controller is reached over RFCOMM
     * channel 1.
     */
    public NykoBtConnector getBtHandShakeConnector() {
        // Example: a HID controller below API 17 gets the HID connector; the same controller on
        // API 17 or later, and any non-HID controller, gets the SPP connector.
        if (CONTROLLER_TYPE.getDriver() == Constants.DriverType.HID && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new NykoHidBtConnector(this);
        }
        return new NykoSppBtConnector(this);
    }

    /**
     * The driver that reads this controller's input from its interrupt socket.
     */
    public NykoGamepadDriver getGamepadDriver() throws IOException {
        // Unlike the connector choice, the driver depends only on the driver kind, not on the
        // platform level.
        if (CONTROLLER_TYPE.getDriver() == Constants.DriverType.HID) {
            return new NykoHidGamepadDriver(this);
        }
        return new NykoPhoneJoyGamepadDriver(this);
    }

    public BluetoothSocket getInterruptSocket() {
        return interruptSocket;
    }

    public void setInterruptSocket(BluetoothSocket interruptSocket) {
        this.interruptSocket = interruptSocket;
    }

    public BluetoothSocket getControlSocket() {
        return controlSocket;
    }

    public void setControlSocket(BluetoothSocket controlSocket) {
        this.controlSocket = controlSocket;
    }

    @Override
    public String toString() {
        return DEVICE_NAME + " (" + DEVICE_MAC + ", " + CONTROLLER_TYPE + ")";
    }
}
