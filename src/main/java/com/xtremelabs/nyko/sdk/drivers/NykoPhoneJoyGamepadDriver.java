/*
 * Runs the read loop for a phone-joy controller on top of the gamepad driver. It first reports
 * progress as finished and the controller as connected. It then reads from the input stream into a
 * 2048-byte buffer, passes the bytes to parseData, and keeps any bytes that were not consumed for
 * the next read. Any exception ends the loop and is passed to handleControllerDisconnected.
 */
package com.xtremelabs.nyko.sdk.drivers;

import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;

import java.io.IOException;

public class NykoPhoneJoyGamepadDriver extends NykoGamepadDriver {

    public NykoPhoneJoyGamepadDriver(FoundDevice device) throws IOException {
        super(device);
    }

    @Override
    protected void runDriver() {
        byte[] buffer = new byte[2048];
        int bytesUnprocessed = 0;
        int processedBytes;
        boolean keepGoing = true;

        Common.updateProgress(true, ProgressState.FINISH);
        // controller connected
        Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_DEVICE_CONNECTED);

        while (keepGoing && Common.shouldRunPollingThread()) {
            // As in the HID driver, pause() returns once the driver waits here between reads.
            loopIfPaused();
            try {
                // Each read appends after the bytes still left over, and only into the space that
                // remains in the buffer.
                bytesUnprocessed += inputStream.read(buffer, bytesUnprocessed, buffer.length - bytesUnprocessed);
                processedBytes = parseData(buffer, bytesUnprocessed);
                bytesUnprocessed -= processedBytes;
                // parseData returns how many leading bytes it consumed. For example, if 12 bytes
                // are held and 7 are consumed, the last 5 move to the front for the next read to
                // extend.
                System.arraycopy(buffer, processedBytes, buffer, 0, bytesUnprocessed);
            } catch (Exception e) {
                NLog.d("NykoGamepadDriver: " + e);
                keepGoing = false;
                handleControllerDisconnected(e);
            }
        }
        // Both flags are set however the loop ended, whether by an exception or by the polling
        // flag going false.
        this.paused = true;
        this.terminated = true;
    }
}
