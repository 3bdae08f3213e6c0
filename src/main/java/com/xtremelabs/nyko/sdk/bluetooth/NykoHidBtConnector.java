/*
 * Connects to a host as a Bluetooth HID device over two L2CAP sockets built through a hidden
 * BluetoothSocket constructor. The control socket on channel 17 gets up to three connect attempts,
 * and only after it connects is the interrupt socket on channel 19 tried, once. Both sockets are
 * then stored on the found device held by BluetoothInstance, and pairing is finished. The
 * terminate flag, set by closeConnectionWithHost, is checked between stages, so a cancelled
 * attempt returns without reporting an error.
 */
package com.xtremelabs.nyko.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.xtremelabs.nyko.sdk.NykoErrors;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Bluetooth HID connector using insecure L2CAP control and interrupt sockets
 *
 */
public class NykoHidBtConnector extends NykoBtConnector {

    static final int RETRY_MAX_COUNT = 3;
    /**
     * Looked up once when the class loads; it is null if the constructor is absent or cannot be
     * made accessible, and then every socket creation throws, so both stages fail.
     */
    private static final Constructor<?> _socketConstructor = getConstructor(
            BluetoothSocket.class,
            new Class[]{int.class, int.class, boolean.class, boolean.class, BluetoothDevice.class,
                    int.class, ParcelUuid.class});

    /**
     * constructor
     *
     * @param host
     */
    public NykoHidBtConnector(FoundDevice host) {
        super(host);
    }

    /**
     * connect to the host
     */
    @Override
    protected void initL2capSocketsAndFinishPairing() {
        // stop connection attempt if terminate flag is true
        if (this.terminate) {
            return;
        }

        // Attempt to connect without security
        if (initInsecureControlSocket()) {
            Common.updateProgress(true, ProgressState.PAIRING_DEVICE);
            // launch stage 2: interrupt socket
            boolean result = initInterruptSocket();

            // Checked after the interrupt connect, which can block, so a close during that wait
            // ends quietly instead of being reported as a failure.
            if (this.terminate)
                return;

            if (!result) {
                BluetoothManager.handleControllerDisconnected();
                Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, "Unable to establish an INTERRUPT socket securely or insecurely. Terminating.");
            } else {
                Common.updateProgress(true, ProgressState.PAIRING_DEVICE);

                // stop connection attempt if terminate flag is true
                if (this.terminate)
                    return;

                // store control and interrupt sockets on the found device
                BluetoothInstance.get().getFoundDevice().setControlSocket(controlSocket);
                BluetoothInstance.get().getFoundDevice().setInterruptSocket(interruptSocket);

                // Unlike the socket failures above, a failure here reports the error without
                // calling handleControllerDisconnected.
                try {
                    finishPairing(true);
                } catch (Exception e) {
                    // An exception raised after termination is dropped without notifying the
                    // service.
                    if (this.terminate) return;
                    Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, e.toString());
                    e.printStackTrace();
                }

                NLog.d("CONNECTED? " + BluetoothInstance.get().getFoundDevice());
            }

        } else if (!this.terminate) {
            NLog.d("Unable to establish a CONTROL SOCKET. Terminating.");
            BluetoothManager.handleControllerDisconnected();
            Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, "Unable to establish an CONTROL socket securely or insecurely. Terminating.");
        }
    }

    /**
     * initializes the interrupt socket
     *
     * @return true if connected, false if an exception was caught
     */
    public boolean initInterruptSocket() {
        try {
            // A single attempt with no retry; on failure the half-made socket is closed and false
            // is returned, which the caller reports as an interrupt-socket failure.
            this.interruptSocket = createInsecureL2capSocket(HIDP_INTERRUPT_CHANNEL);
            Common.updateProgress(true, ProgressState.PAIRING_DEVICE);
            this.interruptSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (this.interruptSocket != null)
                    this.interruptSocket.close();
            } catch (Exception closeFailed) {
            }
            return false;
        }
        return true;
    }

    /**
     * initializes the insecure control socket
     *
     * @return true if a connection is established, false otherwise
     */
    private boolean initInsecureControlSocket() {
        boolean result = false;
        int count = 0;
        // count is tested before it is incremented, so the body runs for count 0, 1 and 2, which
        // is three attempts in total.
        while (count++ < RETRY_MAX_COUNT) {
            try {
                this.controlSocket = createInsecureL2capSocket(HIDP_CONTROL_CHANNEL);
                this.controlSocket.connect();
                result = true;
                break;
            } catch (Exception e) {
                // The failed socket is closed before the next attempt replaces it.
                try {
                    if (this.controlSocket != null)
                        this.controlSocket.close();
                } catch (Exception closeFailed) {
                }
                // A failure whose message mentions "Permission" ends the retries at once; any
                // other failure, including a missing constructor whose message is "new
                // BluetoothSocket", is retried until all three attempts are used.
                if (e.getMessage() != null && e.getMessage().contains("Permission"))
                    break;

                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the declared, possibly non-public constructor made accessible, or null on any
     * exception, so class loading never fails here.
     */
    private static Constructor<?> getConstructor(Class<?> responseType, Class<?>[] parameterTypes) {
        Constructor<?> ret;
        try {
            ret = responseType.getDeclaredConstructor(parameterTypes);
            if (!(ret.isAccessible()))
                ret.setAccessible(true);

        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    private BluetoothSocket createInsecureL2capSocket(int channel) throws Exception {
        if (_socketConstructor == null)
            throw new NoSuchMethodException("new " + BluetoothSocket.class.getSimpleName());
        try {
            // TYPE_L2CAP is read from a static field, as getInt(null) requires, so its value is
            // not hard-coded here.
            Field type_field = BluetoothSocket.class.getDeclaredField("TYPE_L2CAP");
            type_field.setAccessible(true);
            int type = type_field.getInt(null);
            // The arguments are the socket type, -1 as the second int, false for both boolean
            // flags, the host device, the channel and no ParcelUuid.
            return (BluetoothSocket) _socketConstructor.newInstance(type, -1, false, false, hostDevice, channel, null);
        } catch (InvocationTargetException tex) {
            // The constructor's own exception, such as an IOException, is unwrapped so callers see
            // it directly; a cause that is an Error leaves the wrapper to be thrown.
            if (tex.getCause() instanceof Exception)
                throw (Exception) tex.getCause();

            throw tex;
        }
    }


}
