/*
 * Reads the gamepad in a loop. Each pass honours pauses, reads up to 128 bytes on a worker thread
 * with a 5-second limit, announces the connection after the first good read, and hands the bytes
 * to parseInputData. An exception while termination is not requested is reported as a disconnect
 * and ends the loop. On every exit any pending read is cancelled, paused and terminated are set,
 * and the worker is shut down.
 */
package com.xtremelabs.nyko.sdk.drivers;

import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class NykoHidGamepadDriver extends NykoGamepadDriver {
    /**
     * A single worker, so reads run one at a time; the finally block shuts it down when runDriver
     * ends.
     */
    private final ExecutorService executor;

    private class ReadTask implements Callable<Integer> {
        private final byte[] buffer;

        private ReadTask(byte[] b) {
            this.buffer = b;
        }

        @Override
        public Integer call() throws Exception {
            return NykoHidGamepadDriver.this.inputStream.read(this.buffer);
        }
    }

    public NykoHidGamepadDriver(FoundDevice device) throws IOException {
        super(device);
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void runDriver() {
        Future<Integer> result = null;
        try {
            byte[] b = new byte[128];
            boolean goodConnection = true;
            boolean hasPrompted = false;
            while (goodConnection && !this.terminate) {
                loopIfPaused();
                // Cleared on each pass, so isTerminated reads false while reads continue.
                this.terminated = false;
                try {
                    // Reads run on a worker so a stalled socket times out after 5 seconds
                    result = this.executor.submit(new ReadTask(b));
                    // A timeout throws TimeoutException into the catch below, which ends the loop
                    // as a disconnect unless termination was requested.
                    int numBytes = result.get(5000L, TimeUnit.MILLISECONDS);
                    // The end of the stream is a lost pad, reported as a disconnect below.
                    if (numBytes < 0) {
                        throw new IOException("The gamepad's stream has ended");
                    }
                    // The connection is announced once, after the first read that did not hit the
                    // end of the stream.
                    if (!hasPrompted) {
                        updateConnectedStatus();
                        hasPrompted = true;
                    }
                    // A pause() requested during the blocking read takes effect here, before the
                    // bytes are parsed.
                    loopIfPaused();
                    if (this.terminate) {
                        break;
                    }
                    int extraBytes = parseInputData(b, numBytes);
                    if (extraBytes > 0 && extraBytes < b.length - 10 && numBytes != extraBytes) {
                        System.arraycopy(b, numBytes - extraBytes, b, 0, extraBytes);
                    }
                } catch (Exception e) {
                    // An exception after terminateDriver is not reported; the loop then ends on
                    // its terminate check.
                    if (!this.terminate) {
                        handleControllerDisconnected(e);
                        goodConnection = false;
                    }
                    e.printStackTrace();
                }
            }
            if (result != null) {
                result.cancel(true);
            }
            // Setting paused lets any pause() spinning on this stopped driver return.
            this.paused = true;
            this.terminated = true;
            NLog.d("NykoHidGamepadDriver : runDriver : terminated");
        } catch (Exception e2) {
            e2.printStackTrace();
            if (result != null) {
                result.cancel(true);
            }
            this.paused = true;
            this.terminated = true;
            NLog.d("NykoHidGamepadDriver : runDriver : terminated");
        } catch (Throwable th) {
            if (result != null) {
                result.cancel(true);
            }
            this.paused = true;
            this.terminated = true;
            throw th;
        } finally {
            // The read worker ends with the driver, whichever way the loop ended.
            this.executor.shutdownNow();
        }
    }

    /**
     * Order: FINISH progress, then the connected state, then BluetoothManager's connected flag,
     * then the controller type taken from BluetoothInstance's found device rather than this
     * driver's device field.
     */
    public void updateConnectedStatus() {
        Common.updateProgress(true, ProgressState.FINISH);
        Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_DEVICE_CONNECTED);
        BluetoothManager.setConnectedToGamepad(true);
        Common.getNykoService().notifyNykoPlaypadConnected(BluetoothInstance.get().getFoundDevice().CONTROLLER_TYPE.toInt());
    }
}
