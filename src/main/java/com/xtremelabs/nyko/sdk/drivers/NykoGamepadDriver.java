/*
 * Turns raw report bytes from a gamepad's interrupt socket into button and analog events for the
 * service returned by Common.getNykoService(). The constructor takes the socket's input stream,
 * and run() reports START_DRIVER progress before handing control to the subclass's runDriver;
 * NykoHidGamepadDriver's loop passes each read to parseInputData. Reports whose first unsigned
 * byte is 161 go to parsePlaypadController, which writes pairs from bytesToNykoButtonEvent into
 * HIDMappingObject slots and then sends every slot marked dirty. parseData instead walks a stream
 * of 2-byte button and 3-byte analog records. pause(), resume() and loopIfPaused coordinate the
 * calling thread and the driver thread by spinning on volatile flags.
 */
package com.xtremelabs.nyko.sdk.drivers;

import android.util.Pair;
import android.util.SparseArray;

import com.xtremelabs.nyko.sdk.NykoErrors;
import com.xtremelabs.nyko.sdk.NykoKeyEvent;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.HIDMappingObject;
import com.xtremelabs.nyko.sdk.common.Mappings;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;

import java.io.IOException;
import java.io.InputStream;

public abstract class NykoGamepadDriver implements Runnable {
    /**
     * Every driver shown here returns this from getDriverName, since NykoHidGamepadDriver does not
     * override it.
     */
    public static final String DRIVER_NAME = "HID.";
    // Maps two raw report bytes (high << 8 | low) to a (key code, action) pair.
    private static final SparseArray<Pair<Integer, Integer>> bytesToNykoButtonEvent = new SparseArray<Pair<Integer, Integer>>() {
        {
            // Every key code appears twice, once with ACTION_DOWN and once with ACTION_UP.
            // parsePlaypadController looks entries up by the same Mappings keys. A missing key
            // gives null.
            put(Mappings.DOWN_BUTTON_A, new Pair<>(NykoKeyEvent.NYKO_BUTTON_A, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_BUTTON_A, new Pair<>(NykoKeyEvent.NYKO_BUTTON_A, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_BUTTON_B, new Pair<>(NykoKeyEvent.NYKO_BUTTON_B, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_BUTTON_B, new Pair<>(NykoKeyEvent.NYKO_BUTTON_B, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_BUTTON_X, new Pair<>(NykoKeyEvent.NYKO_BUTTON_X, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_BUTTON_X, new Pair<>(NykoKeyEvent.NYKO_BUTTON_X, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_BUTTON_Y, new Pair<>(NykoKeyEvent.NYKO_BUTTON_Y, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_BUTTON_Y, new Pair<>(NykoKeyEvent.NYKO_BUTTON_Y, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_DPAD_LEFT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_LEFT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_DPAD_LEFT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_LEFT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_DPAD_RIGHT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_RIGHT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_DPAD_RIGHT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_RIGHT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_DPAD_UP, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_UP, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_DPAD_UP, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_UP, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_DPAD_DOWN, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_DOWN, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_DPAD_DOWN, new Pair<>(NykoKeyEvent.NYKO_BUTTON_DPAD_DOWN, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_R1, new Pair<>(NykoKeyEvent.NYKO_BUTTON_R1, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_R1, new Pair<>(NykoKeyEvent.NYKO_BUTTON_R1, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_R2, new Pair<>(NykoKeyEvent.NYKO_BUTTON_R2, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_R2, new Pair<>(NykoKeyEvent.NYKO_BUTTON_R2, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_L1, new Pair<>(NykoKeyEvent.NYKO_BUTTON_L1, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_L1, new Pair<>(NykoKeyEvent.NYKO_BUTTON_L1, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_L2, new Pair<>(NykoKeyEvent.NYKO_BUTTON_L2, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_L2, new Pair<>(NykoKeyEvent.NYKO_BUTTON_L2, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_START, new Pair<>(NykoKeyEvent.NYKO_BUTTON_START, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_START, new Pair<>(NykoKeyEvent.NYKO_BUTTON_START, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_SELECT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_SELECT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_SELECT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_SELECT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_HOME, new Pair<>(NykoKeyEvent.NYKO_BUTTON_HOME, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_HOME, new Pair<>(NykoKeyEvent.NYKO_BUTTON_HOME, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_LANALOG_LEFT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_LEFT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_LANALOG_LEFT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_LEFT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_LANALOG_RIGHT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_RIGHT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_LANALOG_RIGHT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_RIGHT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_LANALOG_UP, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_UP, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_LANALOG_UP, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_UP, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_LANALOG_DOWN, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_DOWN, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_LANALOG_DOWN, new Pair<>(NykoKeyEvent.NYKO_BUTTON_LANALOG_DOWN, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_L3, new Pair<>(NykoKeyEvent.NYKO_BUTTON_L3, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_L3, new Pair<>(NykoKeyEvent.NYKO_BUTTON_L3, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_RANALOG_LEFT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_LEFT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_RANALOG_LEFT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_LEFT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_RANALOG_RIGHT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_RIGHT, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_RANALOG_RIGHT, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_RIGHT, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_RANALOG_UP, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_UP, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_RANALOG_UP, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_UP, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_RANALOG_DOWN, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_DOWN, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_RANALOG_DOWN, new Pair<>(NykoKeyEvent.NYKO_BUTTON_RANALOG_DOWN, NykoKeyEvent.ACTION_UP));
            put(Mappings.DOWN_R3, new Pair<>(NykoKeyEvent.NYKO_BUTTON_R3, NykoKeyEvent.ACTION_DOWN));
            put(Mappings.UP_R3, new Pair<>(NykoKeyEvent.NYKO_BUTTON_R3, NykoKeyEvent.ACTION_UP));
        }
    };
    boolean allowWrite;
    protected FoundDevice device;
    /**
     * Opened once in the constructor; NykoHidGamepadDriver's read worker blocks on it for each
     * report.
     */
    protected InputStream inputStream;
    /**
     * Written by the driver thread in loopIfPaused and when runDriver exits, and polled by pause()
     * and resume(); volatile so each spinning thread sees the other's writes.
     */
    protected volatile boolean paused;
    /**
     * Written by pause() and resume() on the caller's thread; loopIfPaused spins for as long as it
     * stays true.
     */
    protected volatile boolean shouldPause;
    /**
     * Request flag only: terminateDriver sets it, and runDriver and parseInputData act on it
     * later, between reads.
     */
    protected volatile boolean terminate = false;
    /**
     * Starts true, so isTerminated reports true before run() begins; NykoHidGamepadDriver clears
     * it on each loop pass and sets it again when runDriver ends.
     */
    protected volatile boolean terminated = true;

    /**
     * Called from run() after the START_DRIVER update. pause() returns only once paused is true,
     * and in this file only loopIfPaused sets it, so a runDriver that never calls loopIfPaused
     * leaves pause() spinning.
     */
    protected abstract void runDriver();

    /**
     * The stream is taken here, on the constructing thread, so an IOException from the socket
     * stops construction instead of surfacing later in run().
     */
    public NykoGamepadDriver(FoundDevice device) throws IOException {
        this.allowWrite = true;
        this.paused = false;
        this.shouldPause = false;
        this.inputStream = device.getInterruptSocket().getInputStream();
        this.device = device;
    }

    public String getDriverName() {
        return DRIVER_NAME;
    }

    /**
     * Also true before run() starts, so a true result alone does not show that a driver has run.
     */
    public boolean isTerminated() {
        return this.terminated;
    }

    /**
     * Returns at once; poll isTerminated to learn when runDriver has finished, which in
     * NykoHidGamepadDriver can take until the current read returns or times out after 5 seconds.
     */
    public void terminateDriver() {
        this.terminate = true;
    }

    @Override
    public final void run() {
        Common.updateProgress(true, ProgressState.START_DRIVER);
        runDriver();
    }

    /**
     * BluetoothManager is told first, then the service gets ERROR_SERVICE_GAMEPAD_DISCONNECTED with the exception text.
     */
    protected void handleControllerDisconnected(Exception e) {
        BluetoothManager.handleControllerDisconnected();
        Common.getNykoService().notifyError(NykoErrors.ERROR_SERVICE_GAMEPAD_DISCONNECTED, "Error polling the gamepad: " + e);
    }

    /**
     * Walks the first read bytes as a sequence of records and returns how many it consumed. A lead
     * byte of 255 starts a 3-byte analog record sent through notifyAnalogChange; any other lead
     * byte starts a 2-byte button code looked up in bytesToNykoButtonEvent. Example with read = 4
     * and bytes 0x01, 0x02, 255, 17: j = 0 takes a button record, j = 2 sees 255 with only 2 bytes
     * left, so it breaks and returns 2, leaving the partial analog record unconsumed. A read below
     * 2 returns 0.
     */
    protected int parseData(byte[] data, int read) {
        int j = 0;
        while (read - j >= 2) {
            // Compared unsigned, since 255 is -1 as a signed Java byte; button codes are therefore
            // only looked up when the high byte is below 255.
            if ((data[j] & 255) == 255) {
                if (read - j < 3) {
                    break;
                }
                // Masks keep each byte in its own 8-bit field of a 24-bit log value: bytes 255,
                // 17, 200 log as 16711680 + 4352 + 200 = 16716232.
                NLog.d("Analog Detected - Raw Bytes: " + ((16711680 & ((data[j] & 255) << 16)) | (65280 & ((data[j + 1] & 255) << 8)) | (data[j + 2] & 255)));
                NLog.d("Specific Bytes: " + (255 & data[j]) + ", " + (255 & data[j + 1]) + ", " + (255 & data[j + 2]));
                // Both values go out unsigned, 0 to 255. The third argument is true only when the
                // second byte is 17 or 18; the signed compare matches because both numbers are
                // positive.
                Common.getNykoService().notifyAnalogChange(data[j + 1] & 255, data[j + 2] & 255, data[j + 1] == 17 || data[j + 1] == 18);
                j += 3;
            } else {
                // High byte first: bytes 0x12 and 0x34 give key 0x1234, which is 4660.
                int rawBytes = ((data[j] & 255) << 8) | (data[j + 1] & 255);
                Pair<Integer, Integer> buttonEvent = bytesToNykoButtonEvent.get(rawBytes);
                // A code with no map entry sends nothing but still consumes two bytes.
                if (buttonEvent != null) {
                    NLog.d("Button Detected - Raw Bytes: " + rawBytes + ", length: " + read + ", nyko keycode:" + buttonEvent.first + ", action: " + buttonEvent.second);
                    // Logs the code in hex, decimal and binary with this device's name: 0x1234
                    // shows as 1234, 4660 and 1001000110100.
                    Common.getNykoService().notifyLogMessage("Raw hex: 0x" + Integer.toHexString(rawBytes) + ", decimal: " + rawBytes + ", binary: " + Integer.toBinaryString(rawBytes), this.device.DEVICE_NAME, false);
                    // ACTION_DOWN records produce only this one event.
                    Common.getNykoService().notifyButtonPressEvent(buttonEvent.first, buttonEvent.second);
                    // Every ACTION_UP record also sends an ACTION_PRESSED event with the same key code.
                    if (buttonEvent.second == NykoKeyEvent.ACTION_UP) {
                        Common.getNykoService().notifyButtonPressEvent(buttonEvent.first, NykoKeyEvent.ACTION_PRESSED);
                    }
                }
                j += 2;
            }
        }
        // Equals read when every record fits, and is less when one trailing byte or a short analog
        // record remains, so a caller can keep those bytes for the next read.
        return j;
    }

    /**
     * Precondition: data has at least one entry, and at least 11 whenever byte 0 is 161, because
     * parsePlaypadController reads indexes up to 10; NykoHidGamepadDriver's 128-byte buffer meets
     * this. The whole array is converted, not only the first numBytesRead bytes, and the return
     * value goes back to runDriver as extraBytes.
     */
    protected int parseInputData(byte[] data, int numBytesRead) throws Exception {
        int[] nykoData = signedToUnsigned(data);
        // 161 is tested on the unsigned value; as a signed byte the same report byte is -95.
        if (nykoData[0] == 161) {
            parsePlaypadController(nykoData);
            return numBytesRead;
        } else if (this.terminate) {
            return 0;
        } else {
            return numBytesRead;
        }
    }

    /**
     * Sets HIDMappingObject slots from one report, then sends an event for each slot marked dirty.
     * Byte 1 equal to 1 sets only SELECT and HOME. Any other value decodes bytes 2 to 10.
     */
    private static void parsePlaypadController(int[] nykoData) {
        // Example: a byte 3 of 32 presses SELECT and releases HOME, 16 presses HOME and releases
        // SELECT, and 0 releases both. No other slot is written in this branch.
        if (nykoData[1] == 1) {
            // These are exact matches, so a byte 3 of 48 hits neither branch and both slots get
            // ACTION_UP.
            if (nykoData[3] == 32) {
                HIDMappingObject.put(HIDMappingObject.SELECT, bytesToNykoButtonEvent.get(Mappings.DOWN_SELECT));
            } else {
                HIDMappingObject.put(HIDMappingObject.SELECT, bytesToNykoButtonEvent.get(Mappings.UP_SELECT));
            }
            if (nykoData[3] == 16) {
                HIDMappingObject.put(HIDMappingObject.HOME, bytesToNykoButtonEvent.get(Mappings.DOWN_HOME));
            } else {
                HIDMappingObject.put(HIDMappingObject.HOME, bytesToNykoButtonEvent.get(Mappings.UP_HOME));
            }
        } else {
            // Byte 2 values 0 to 7 each pick a set for the four DPAD slots. Any other value uses
            // the default set.
            switch (nykoData[2]) {
                // Odd values press two directions: 1 gives UP and RIGHT, 3 RIGHT and DOWN, 5 DOWN
                // and LEFT, 7 LEFT and UP. Even values press one: 0 UP, 2 RIGHT, 4 DOWN, 6 LEFT.
                case 0:
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_LEFT));
                    break;
                case 1:
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_LEFT));
                    break;
                case 2:
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_LEFT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_DOWN));
                    break;
                case 3:
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_LEFT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_UP));
                    break;
                case 4:
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_LEFT));
                    break;
                case 5:
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_LEFT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_RIGHT));
                    break;
                case 6:
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_LEFT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_UP));
                    break;
                case 7:
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_LEFT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.DOWN_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_DOWN));
                    break;
                // The default releases all four directions, for example for a byte 2 of 8 or 15.
                default:
                    HIDMappingObject.put(HIDMappingObject.DPAD_UP, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_UP));
                    HIDMappingObject.put(HIDMappingObject.DPAD_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_RIGHT));
                    HIDMappingObject.put(HIDMappingObject.DPAD_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_DOWN));
                    HIDMappingObject.put(HIDMappingObject.DPAD_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_DPAD_LEFT));
                    break;
            }
            // Values are 0-255 after signedToUnsigned. Below 127, LANALOG_UP gets ACTION_DOWN. Above
            // 127, LANALOG_DOWN does. Exactly 127 gives both ACTION_UP. Bytes 3, 6 and 5 repeat this
            // for the left stick's left/right and the right stick's up/down and left/right.
            if (nykoData[4] < 0 || nykoData[4] >= 127) {
                if (nykoData[4] == 127) {
                    HIDMappingObject.put(HIDMappingObject.LANALOG_UP, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_UP));
                    HIDMappingObject.put(HIDMappingObject.LANALOG_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_DOWN));
                } else if (nykoData[4] > 127 && nykoData[4] <= 255) {
                    HIDMappingObject.put(HIDMappingObject.LANALOG_UP, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_UP));
                    HIDMappingObject.put(HIDMappingObject.LANALOG_DOWN, bytesToNykoButtonEvent.get(Mappings.DOWN_LANALOG_DOWN));
                }
            } else {
                HIDMappingObject.put(HIDMappingObject.LANALOG_UP, bytesToNykoButtonEvent.get(Mappings.DOWN_LANALOG_UP));
                HIDMappingObject.put(HIDMappingObject.LANALOG_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_DOWN));
            }
            if (nykoData[3] < 0 || nykoData[3] >= 127) {
                if (nykoData[3] == 127) {
                    HIDMappingObject.put(HIDMappingObject.LANALOG_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_LEFT));
                    HIDMappingObject.put(HIDMappingObject.LANALOG_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_RIGHT));
                } else if (nykoData[3] > 127 && nykoData[3] <= 255) {
                    HIDMappingObject.put(HIDMappingObject.LANALOG_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_LEFT));
                    HIDMappingObject.put(HIDMappingObject.LANALOG_RIGHT, bytesToNykoButtonEvent.get(Mappings.DOWN_LANALOG_RIGHT));
                }
            } else {
                HIDMappingObject.put(HIDMappingObject.LANALOG_LEFT, bytesToNykoButtonEvent.get(Mappings.DOWN_LANALOG_LEFT));
                HIDMappingObject.put(HIDMappingObject.LANALOG_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_LANALOG_RIGHT));
            }
            if (nykoData[6] < 0 || nykoData[6] >= 127) {
                if (nykoData[6] == 127) {
                    HIDMappingObject.put(HIDMappingObject.RANALOG_UP, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_UP));
                    HIDMappingObject.put(HIDMappingObject.RANALOG_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_DOWN));
                } else if (nykoData[6] > 127 && nykoData[6] <= 255) {
                    HIDMappingObject.put(HIDMappingObject.RANALOG_UP, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_UP));
                    HIDMappingObject.put(HIDMappingObject.RANALOG_DOWN, bytesToNykoButtonEvent.get(Mappings.DOWN_RANALOG_DOWN));
                }
            } else {
                HIDMappingObject.put(HIDMappingObject.RANALOG_UP, bytesToNykoButtonEvent.get(Mappings.DOWN_RANALOG_UP));
                HIDMappingObject.put(HIDMappingObject.RANALOG_DOWN, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_DOWN));
            }
            if (nykoData[5] < 0 || nykoData[5] >= 127) {
                if (nykoData[5] == 127) {
                    HIDMappingObject.put(HIDMappingObject.RANALOG_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_LEFT));
                    HIDMappingObject.put(HIDMappingObject.RANALOG_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_RIGHT));
                } else if (nykoData[5] > 127 && nykoData[5] <= 255) {
                    HIDMappingObject.put(HIDMappingObject.RANALOG_LEFT, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_LEFT));
                    HIDMappingObject.put(HIDMappingObject.RANALOG_RIGHT, bytesToNykoButtonEvent.get(Mappings.DOWN_RANALOG_RIGHT));
                }
            } else {
                HIDMappingObject.put(HIDMappingObject.RANALOG_LEFT, bytesToNykoButtonEvent.get(Mappings.DOWN_RANALOG_LEFT));
                HIDMappingObject.put(HIDMappingObject.RANALOG_RIGHT, bytesToNykoButtonEvent.get(Mappings.UP_RANALOG_RIGHT));
            }
            // Bits 0, 1, 3, 4, 6 and 7 of byte 9 drive BUTTON_A, BUTTON_B, BUTTON_X, BUTTON_Y, L1 and
            // R1. A set bit selects the ACTION_DOWN entry.
            if ((nykoData[9] & 1) == 1) {
                HIDMappingObject.put(HIDMappingObject.BUTTON_A, bytesToNykoButtonEvent.get(Mappings.DOWN_BUTTON_A));
            } else {
                HIDMappingObject.put(HIDMappingObject.BUTTON_A, bytesToNykoButtonEvent.get(Mappings.UP_BUTTON_A));
            }
            if ((nykoData[9] & 2) == 2) {
                HIDMappingObject.put(HIDMappingObject.BUTTON_B, bytesToNykoButtonEvent.get(Mappings.DOWN_BUTTON_B));
            } else {
                HIDMappingObject.put(HIDMappingObject.BUTTON_B, bytesToNykoButtonEvent.get(Mappings.UP_BUTTON_B));
            }
            if ((nykoData[9] & 8) == 8) {
                HIDMappingObject.put(HIDMappingObject.BUTTON_X, bytesToNykoButtonEvent.get(Mappings.DOWN_BUTTON_X));
            } else {
                HIDMappingObject.put(HIDMappingObject.BUTTON_X, bytesToNykoButtonEvent.get(Mappings.UP_BUTTON_X));
            }
            if ((nykoData[9] & 16) == 16) {
                HIDMappingObject.put(HIDMappingObject.BUTTON_Y, bytesToNykoButtonEvent.get(Mappings.DOWN_BUTTON_Y));
            } else {
                HIDMappingObject.put(HIDMappingObject.BUTTON_Y, bytesToNykoButtonEvent.get(Mappings.UP_BUTTON_Y));
            }
            if ((nykoData[9] & 64) == 64) {
                HIDMappingObject.put(HIDMappingObject.L1, bytesToNykoButtonEvent.get(Mappings.DOWN_L1));
            } else {
                HIDMappingObject.put(HIDMappingObject.L1, bytesToNykoButtonEvent.get(Mappings.UP_L1));
            }
            if ((nykoData[9] & 128) == 128) {
                HIDMappingObject.put(HIDMappingObject.R1, bytesToNykoButtonEvent.get(Mappings.DOWN_R1));
            } else {
                HIDMappingObject.put(HIDMappingObject.R1, bytesToNykoButtonEvent.get(Mappings.UP_R1));
            }
            // L2 and R2 use whole bytes 8 and 7 rather than bits: any value from 1 to 255 counts
            // as pressed, and 0 as released.
            if (nykoData[8] > 0) {
                HIDMappingObject.put(HIDMappingObject.L2, bytesToNykoButtonEvent.get(Mappings.DOWN_L2));
            } else {
                HIDMappingObject.put(HIDMappingObject.L2, bytesToNykoButtonEvent.get(Mappings.UP_L2));
            }
            if (nykoData[7] > 0) {
                HIDMappingObject.put(HIDMappingObject.R2, bytesToNykoButtonEvent.get(Mappings.DOWN_R2));
            } else {
                HIDMappingObject.put(HIDMappingObject.R2, bytesToNykoButtonEvent.get(Mappings.UP_R2));
            }
            // Bits 5, 6 and 3 of byte 10 drive L3, R3 and START.
            if ((nykoData[10] & 32) == 32) {
                HIDMappingObject.put(HIDMappingObject.L3, bytesToNykoButtonEvent.get(Mappings.DOWN_L3));
            } else {
                HIDMappingObject.put(HIDMappingObject.L3, bytesToNykoButtonEvent.get(Mappings.UP_L3));
            }
            if ((nykoData[10] & 64) == 64) {
                HIDMappingObject.put(HIDMappingObject.R3, bytesToNykoButtonEvent.get(Mappings.DOWN_R3));
            } else {
                HIDMappingObject.put(HIDMappingObject.R3, bytesToNykoButtonEvent.get(Mappings.UP_R3));
            }
            if ((nykoData[10] & 8) == 8) {
                HIDMappingObject.put(HIDMappingObject.START, bytesToNykoButtonEvent.get(Mappings.DOWN_START));
            } else {
                HIDMappingObject.put(HIDMappingObject.START, bytesToNykoButtonEvent.get(Mappings.UP_START));
            }
        }
        // Runs after both branches. Slots are visited in HIDIds order, so one report's events
        // always leave in that order. An id with no entry in HIDMappings is skipped. Clearing the
        // mark after sending means a slot is sent again only once a later put marks it dirty.
        for (int i = 0; i < HIDMappingObject.HIDIds.length; i++) {
            HIDMappingObject hid = HIDMappingObject.HIDMappings.get(HIDMappingObject.HIDIds[i]);
            if (hid != null && hid.isDirty()) {
                Common.getNykoService().notifyButtonPressEvent(hid.getPair().first, hid.getPair().second);
                hid.resetDirty();
            }
        }
    }

    /**
     * Widens without masking, so bytes above 127 print negative, for example 0xA1 as -95. A
     * numBytesRead larger than data.length throws ArrayIndexOutOfBoundsException.
     */
    public static String getData(byte[] data, int numBytesRead) {
        int[] temp = new int[numBytesRead];
        for (int i = 0; i < numBytesRead; i++) {
            temp[i] = data[i];
        }
        return getData(temp, numBytesRead);
    }

    /**
     * Right-aligns each value to three characters and follows it with two spaces: 5 gives "  5  ",
     * 42 gives " 42  ", and 161 gives "161  ". Negative values count as below 10, so -95 gives "
     * -95  ". A numBytesRead of 0 returns just the newline.
     */
    public static String getData(int[] data, int numBytesRead) {
        String ret = "";
        for (int i = 0; i < numBytesRead; i++) {
            if (data[i] < 100 && data[i] > 9) {
                ret = ret + " ";
            } else if (data[i] < 10) {
                ret = ret + "  ";
            }
            ret = ret + data[i] + "  ";
        }
        return ret + "\n";
    }

    /**
     * Masking with 255 maps -1 to 255 and -95 to 161, and leaves 0 to 127 unchanged.
     */
    public static int byteToUnsignedInt(byte b) {
        return b & 255;
    }

    /**
     * Converts every element, however many bytes were actually read; an empty array gives an empty
     * result.
     */
    public static int[] signedToUnsigned(byte[] bytes) {
        int[] usInt = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            usInt[i] = byteToUnsignedInt(bytes[i]);
        }
        return usInt;
    }

    public static byte[] signedToUnsignedByte(byte[] bytes) {
        byte[] usChar = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            usChar[i] = (byte) byteToUnsignedInt(bytes[i]);
        }
        return usChar;
    }

    /**
     * Covers indexes start through numBytes - 1, so numBytes acts as an end index: start 2 with
     * numBytes 4 prints two bytes. Each byte becomes two lowercase hex digits and a space, so 10
     * prints as "0a ".
     */
    public static String getHexString(byte[] bytes, int start, int numBytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < numBytes; i++) {
            if ((bytes[i] & 255) < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(bytes[i] & 255)).append(" ");
        }
        return builder.toString();
    }

    /**
     * Busy-waits on the caller's thread, with no timeout, until the driver thread sets paused. If
     * paused is already true, including after NykoHidGamepadDriver's loop has exited, it returns
     * at once.
     */
    public void pause() {
        this.shouldPause = true;
        while (!this.paused) {
        }
    }

    /**
     * Like pause(), it spins until the driver thread has left loopIfPaused(), or runDriver has
     * ended, so a pause() right after it waits for a new pause.
     */
    public void resume() {
        this.shouldPause = false;
        while (this.paused && !this.terminated) {
        }
    }

    /**
     * Called on the driver thread. It marks paused before testing shouldPause, spins until
     * resume() clears shouldPause, and clears paused on the way out, which is what lets a waiting
     * resume() return.
     */
    protected void loopIfPaused() {
        this.paused = true;
        while (this.shouldPause) {
        }
        this.paused = false;
    }
}
