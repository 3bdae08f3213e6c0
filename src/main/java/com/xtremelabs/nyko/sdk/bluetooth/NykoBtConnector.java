package com.xtremelabs.nyko.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.xtremelabs.nyko.sdk.NykoErrors;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.drivers.NykoGamepadDriver;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Base class for background tasks that bond with a host device and open its sockets
 *
 */
public abstract class NykoBtConnector extends AsyncTask<Void, String, Void> {

    /**
     * L2CAP PSM numbers that the Bluetooth HID profile uses for its control (0x11) and interrupt
     * (0x13) channels.
     */
    public static final int HIDP_CONTROL_CHANNEL = 17;  // 0x11
    public static final int HIDP_INTERRUPT_CHANNEL = 19;    // 0x13
    protected final BluetoothDevice hostDevice;
    protected BluetoothSocket controlSocket;
    protected BluetoothSocket interruptSocket;
    /**
     * Set by terminateConnectionAttempts. Subclasses check it between steps to stop quietly. It
     * closes nothing by itself.
     */
    protected boolean terminate = false;
    protected FoundDevice host;
    NykoGamepadDriver nykoDriver;
    private UUID uuid;

    /**
     * Constructor establishes device and UUID
     *
     * @param host
     */
    public NykoBtConnector(FoundDevice host) {
        this.host = host;
        this.hostDevice = host.DEVICE;
        this.uuid = host.getUuid();
    }

    /**
     * Signals to the emulator driver to terminate itself
     */
    public void stopDriverThread() {
        if (nykoDriver != null) {
            nykoDriver.terminateDriver();
        }
    }

    /**
     * Terminates Bluetooth interaction while leaving allocated resources untouched
     */
    public void terminateConnectionAttempts() {
        this.terminate = true;
    }

    /**
     * @return whether the attempt at connection has been terminated
     */
    public boolean isTerminated() {
        return this.terminate;
    }

    /**
     * @return the uuid associated with the device that the connection is being established with
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * bonds with the device if needed, then opens the sockets and finishes pairing
     *
     * @param params
     * @return null
     */
    @Override
    protected Void doInBackground(Void... params) {

        // stop discovery
        BluetoothInstance.get().stopDiscovery();

        Common.updateProgress(true, ProgressState.PAIRING_DEVICE);

        if (this.host.DEVICE.getBondState() != BluetoothDevice.BOND_BONDED) {
            NLog.d("Device is not currently bonded....Starting bonding process");

            startBondingProcess();

            // Polls up to 15 times at one-second intervals, about 15 seconds. If the device is
            // still not bonded afterwards, execution falls through to opening the sockets anyway.
            int count = 15;
            while (count-- > 0 && this.host.DEVICE.getBondState() != BluetoothDevice.BOND_BONDED) {
                // if client cancels the job, stop waiting to bond, return from method
                if (isCancelled()) {
                    return null;
                }

                NLog.d("NykoBtConnector doInBackground : waiting for DEVICE to be bonded.");
                try {
                    // cancel(true) interrupts this sleep. The interrupt is only logged, and the
                    // isCancelled check on the next pass ends the wait.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            NLog.d("Device is Bonded? " + this.host.DEVICE.getBondState());
        }

        // if client cancels the job, return from method
        if (isCancelled()) {
            return null;
        }

        try {
            // Any exception from the subclass is reported as a disconnect plus ERROR_BT_COMMUNICATIONS.
            initL2capSocketsAndFinishPairing();
        } catch (Exception e) {
            NLog.d("NykoBtConnector doInBackground : Exception: " + e.getMessage());

            e.printStackTrace();

            BluetoothManager.handleControllerDisconnected();
            Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, "Exception in NykoBtConnector doInBackground");
        }

        return null;
    }

    /**
     * starts the bonding process
     */
    public void startBondingProcess() {
        try {
            NLog.d("Current Device: " + this.host.DEVICE);
            // createBond is called through reflection. Any failure is only logged, so
            // doInBackground still goes on to poll the bond state.
            Method m = this.host.DEVICE.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(this.host.DEVICE);

            // An already recorded found device is kept rather than replaced.
            if (BluetoothManager.getFoundDevice() == null) {
                BluetoothManager.setFoundDevice(this.host);
            }

        } catch (Exception e) {
            NLog.d("Unable to bond: " + e);
        }
    }

    /**
     * unregisters the Bluetooth listeners and finishes pairing with the host
     *
     * @param usingSPP
     * @throws Exception
     */
    public void finishPairing(boolean usingSPP) throws Exception {
        BluetoothInstance.get().unregisterListeners();
        BluetoothManager.finishPairing(host);
    }

    /**
     * logs the message; the thread's run() is called directly, so this runs on the calling thread
     *
     * @param str message to be logged
     */
    public void msg(final String str) {
        new Thread() {
            public void run() {
                NLog.d(str);
            }
        }.run();
    }

    /**
     * closes connection with host
     */
    public void closeConnectionWithHost() {
        try {
            msg("Closing socket with host...");

            // Only the control socket is closed here; the interrupt socket is left as is.
            if (controlSocket != null) {
                controlSocket.close();
            }

            // The flag is set before cancel so subclass steps already past their isCancelled
            // checks also stop.
            terminateConnectionAttempts();
            this.cancel(true);

        } catch (Exception e) {
            // do nothing
        }
    }

    // busy-waits until the control socket has been created
    public BluetoothSocket getSocket() {
        while (controlSocket == null) ;
        return controlSocket;
    }

    /**
     * Attempts to establish a connection and finish controller pairing with the host.
     */
    protected abstract void initL2capSocketsAndFinishPairing();


}
