/*
 * Connects to a host over a single RFCOMM socket on channel 1, created by calling
 * BluetoothDevice.createRfcommSocket through reflection. The socket is kept as the interrupt
 * socket on the host, which becomes the manager's found device, and pairing is then finished; no
 * control socket is opened. Any exception on this path resets the connection state and reports
 * ERROR_BT_COMMUNICATIONS.
 */
package com.xtremelabs.nyko.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.xtremelabs.nyko.sdk.NykoErrors;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.ProgressState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bluetooth connector using an RFCOMM socket to the host
 *
 */
public class NykoSppBtConnector extends NykoBtConnector {

    /**
     * Null when the method cannot be found; createRfcommSocket then throws NoSuchMethodException
     * and the error path runs.
     */
    private static final Method _createRfcommSocket = getMethod(BluetoothDevice.class,
            "createRfcommSocket",
            new Class[]{int.class});

    public NykoSppBtConnector(FoundDevice host) {
        super(host);
    }

    private static Method getMethod(Class<?> responseType, String methodName, Class<?>[] parameterTypes) {
        Method ret;
        try {
            ret = responseType.getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    @Override
    protected void initL2capSocketsAndFinishPairing() {
        try {
            initConnectionWithNykoHost();

            Common.updateProgress(true, ProgressState.PAIRING_DEVICE);

            finishPairing(true);
        } catch (Exception e) {
            // As in the HID connector, the connection state is reset before ERROR_BT_COMMUNICATIONS.
            BluetoothManager.handleControllerDisconnected();
            Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * opens the RFCOMM interrupt socket with the host
     *
     * @throws Exception
     */
    protected void initConnectionWithNykoHost() throws Exception {
        this.interruptSocket = createRfcommSocket(1);
        this.interruptSocket.connect();

        this.host.setInterruptSocket(this.interruptSocket);

        // The host becomes the found device unless it already is that same object, so a different
        // device is replaced, whereas startBondingProcess only fills an empty slot.
        if (BluetoothManager.getFoundDevice() == null || BluetoothManager.getFoundDevice() != this.host) {
            BluetoothManager.setFoundDevice(this.host);
        }
    }

    public BluetoothSocket createRfcommSocket(int port) throws Exception {
        if (_createRfcommSocket == null)
            throw new NoSuchMethodException("createRfcommSocket");
        try {
            return (BluetoothSocket) _createRfcommSocket.invoke(this.hostDevice, port);
        } catch (InvocationTargetException tex) {
            // Unwraps the reflected call's exception, so an IOException from the platform reaches
            // the caller as itself; an Error cause leaves the wrapper to be thrown.
            if (tex.getCause() instanceof Exception)
                throw (Exception) tex.getCause();

            throw tex;
        }
    }


}
