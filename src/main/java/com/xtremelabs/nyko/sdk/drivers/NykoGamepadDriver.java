package com.xtremelabs.nyko.sdk.drivers;

import android.util.Pair;
import android.util.SparseArray;

import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.HIDMappingObject;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base for drivers that read HID reports from the device's interrupt socket. Subclasses supply
 * runDriver(), which run() calls after reporting START_DRIVER progress.
 */
public abstract class NykoGamepadDriver implements Runnable {
    public static final String DRIVER_NAME = "HID.";
    // Maps two raw report bytes (high << 8 | low) to a (key code, action) pair.
    private static final SparseArray<Pair<Integer, Integer>> bytesToNykoButtonEvent = new SparseArray<Pair<Integer, Integer>>() {
        {
            // Every key code appears twice, once with action 10000 and once with 10001.
            // parsePlaypadController looks entries up by these literal keys, so a key changed here
            // must change there too. A missing key gives null.
            put(48705, new Pair<>(10000, 10000));
            put(65025, new Pair<>(10000, 10001));
            put(46410, new Pair<>(10001, 10000));
            put(62730, new Pair<>(10001, 10001));
            put(46920, new Pair<>(10002, 10000));
            put(63240, new Pair<>(10002, 10001));
            put(46665, new Pair<>(10003, 10000));
            put(62985, new Pair<>(10003, 10001));
            put(47940, new Pair<>(21, 10000));
            put(64260, new Pair<>(21, 10001));
            put(48195, new Pair<>(22, 10000));
            put(64515, new Pair<>(22, 10001));
            put(47685, new Pair<>(19, 10000));
            put(64005, new Pair<>(19, 10001));
            put(48450, new Pair<>(20, 10000));
            put(64770, new Pair<>(20, 10001));
            put(45646, new Pair<>(103, 10000));
            put(61966, new Pair<>(103, 10001));
            put(47430, new Pair<>(105, 10000));
            put(63750, new Pair<>(105, 10001));
            put(45389, new Pair<>(102, 10000));
            put(61709, new Pair<>(102, 10001));
            put(47175, new Pair<>(104, 10000));
            put(63495, new Pair<>(104, 10001));
            put(46155, new Pair<>(108, 10000));
            put(62475, new Pair<>(108, 10001));
            put(45900, new Pair<>(109, 10000));
            put(62220, new Pair<>(109, 10001));
            put(48960, new Pair<>(10020, 10000));
            put(65280, new Pair<>(10020, 10001));
            put(41763, new Pair<>(10019, 10000));
            put(58131, new Pair<>(10019, 10001));
            put(42020, new Pair<>(10018, 10000));
            put(58388, new Pair<>(10018, 10001));
            put(41249, new Pair<>(10016, 10000));
            put(57617, new Pair<>(10016, 10001));
            put(41506, new Pair<>(10017, 10000));
            put(57874, new Pair<>(10017, 10001));
            put(43305, new Pair<>(106, 10000));
            put(59673, new Pair<>(106, 10001));
            put(42791, new Pair<>(10015, 10000));
            put(59159, new Pair<>(10015, 10001));
            put(43048, new Pair<>(10014, 10000));
            put(59416, new Pair<>(10014, 10001));
            put(42277, new Pair<>(10012, 10000));
            put(58645, new Pair<>(10012, 10001));
            put(42534, new Pair<>(10013, 10000));
            put(58902, new Pair<>(10013, 10001));
            put(43562, new Pair<>(107, 10000));
            put(59930, new Pair<>(107, 10001));
        }
    };
    boolean allowWrite;
    protected FoundDevice device;
    protected InputStream inputStream;
    protected volatile boolean paused;
    protected volatile boolean shouldPause;
    protected volatile boolean terminate = false;
    /**
     * This stays true until NykoHidGamepadDriver's read loop clears it, so isTerminated() also
     * reports true before run() starts.
     */
    protected volatile boolean terminated = true;

    protected abstract void runDriver();

    /**
     * A null interrupt socket throws NullPointerException here. IOException comes from opening its
     * input stream.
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

    public boolean isTerminated() {
        return this.terminated;
    }

    /**
     * This only sets a flag. NykoHidGamepadDriver sees it after the pending read returns or hits
     * its 5-second timeout.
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
     * BluetoothManager is told first, then the service gets error code 45 with the exception text.
     */
    protected void handleControllerDisconnected(Exception e) {
        BluetoothManager.handleControllerDisconnected();
        Common.getNykoService().notifyError(45, "Error polling the gamepad: " + e);
    }

    /**
     * Splits the buffer into records. A lead byte of 255 starts a three-byte analog record, and
     * any other byte starts a two-byte button record. Returns the bytes consumed, which is less
     * than read when the last record is cut off. Example: 255, 17, 128, 1 with read 4 gives one
     * analog event and returns 3.
     */
    protected int parseData(byte[] data, int read) {
        for (int i = 0; i < read; i++) {
        }
        int j = 0;
        while (read - j >= 2) {
            if ((data[j] & 255) == 255) {
                // An analog record missing its third byte is left unconsumed for the caller.
                if (read - j < 3) {
                    break;
                }
                NLog.d("Analog Detected - Raw Bytes: " + ((16711680 & ((data[j] & 255) << 16)) | (65280 & ((data[j + 1] & 255) << 8)) | (data[j + 2] & 255)));
                NLog.d("Specific Bytes: " + (255 & data[j]) + ", " + (255 & data[j + 1]) + ", " + (255 & data[j + 2]));
                // This compares the signed byte, which equals the unsigned value for 17 and 18.
                Common.getNykoService().notifyAnalogChange(data[j + 1] & 255, data[j + 2] & 255, data[j + 1] == 17 || data[j + 1] == 18);
                j += 3;
            } else {
                // Big-endian pair: bytes 1 and 2 give 258.
                Integer rawBytes = Integer.valueOf(((data[j] & 255) << 8) | (data[j + 1] & 255));
                Pair<Integer, Integer> buttonEvent = bytesToNykoButtonEvent.get(rawBytes.intValue());
                // Pairs not in the table send nothing but are still consumed.
                if (buttonEvent != null) {
                    NLog.d("Button Detected - Raw Bytes: " + rawBytes + ", length: " + read + ", nyko keycode:" + buttonEvent.first + ", action: " + buttonEvent.second);
                    Common.getNykoService().notifyLogMessage("Raw hex: 0x" + Integer.toHexString(rawBytes.intValue()) + ", decimal: " + rawBytes + ", binary: " + Integer.toBinaryString(rawBytes.intValue()), this.device.DEVICE_NAME, false);
                    Common.getNykoService().notifyButtonPressEvent(buttonEvent.first.intValue(), buttonEvent.second.intValue());
                    // Every 10001 record also sends a 10002 event with the same key code.
                    if (buttonEvent.second.intValue() == 10001) {
                        Common.getNykoService().notifyButtonPressEvent(buttonEvent.first.intValue(), 10002);
                    }
                }
                j += 2;
            }
        }
        return j;
    }

    /**
     * Only reports starting with 161 are decoded. data must hold at least 11 bytes, because
     * parsePlaypadController reads up to index 10. All of data is converted, not just numBytesRead
     * bytes. Returns 0 only when terminating on a report that is not 161.
     */
    protected int parseInputData(byte[] data, int numBytesRead) throws Exception {
        int[] nykoData = signedToUnsigned(data);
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
     * Byte 1 equal to 1 sets only slots 16 and 25. Any other value decodes bytes 2 to 10.
     */
    private static void parsePlaypadController(int[] nykoData) {
        if (nykoData[1] == 1) {
            // These are exact matches, so a byte 3 of 48 hits neither branch and both slots get
            // action 10001.
            if (nykoData[3] == 32) {
                HIDMappingObject.put(16, bytesToNykoButtonEvent.get(45900));
            } else {
                HIDMappingObject.put(16, bytesToNykoButtonEvent.get(62220));
            }
            if (nykoData[3] == 16) {
                HIDMappingObject.put(25, bytesToNykoButtonEvent.get(48960));
            } else {
                HIDMappingObject.put(25, bytesToNykoButtonEvent.get(65280));
            }
        } else {
            // Byte 2 values 0 to 7 each pick a set for slots 5 to 8. Any other value uses the
            // default set.
            switch (nykoData[2]) {
                case 0:
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(47685));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(64770));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(64515));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(64260));
                    break;
                case 1:
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(47685));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(48195));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(64770));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(64260));
                    break;
                case 2:
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(48195));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(64260));
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(64005));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(64770));
                    break;
                case 3:
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(48195));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(48450));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(64260));
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(64005));
                    break;
                case 4:
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(48450));
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(64005));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(64515));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(64260));
                    break;
                case 5:
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(48450));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(47940));
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(64005));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(64515));
                    break;
                case 6:
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(47940));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(64515));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(64770));
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(64005));
                    break;
                case 7:
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(47940));
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(47685));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(64515));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(64770));
                    break;
                default:
                    HIDMappingObject.put(5, bytesToNykoButtonEvent.get(64005));
                    HIDMappingObject.put(8, bytesToNykoButtonEvent.get(64515));
                    HIDMappingObject.put(6, bytesToNykoButtonEvent.get(64770));
                    HIDMappingObject.put(7, bytesToNykoButtonEvent.get(64260));
                    break;
            }
            // Values are 0-255 after signedToUnsigned. Below 127, slot 17 gets action 10000. Above
            // 127, slot 18 does. Exactly 127 gives both 10001. Bytes 3, 6 and 5 repeat this for
            // slots 19-20, 21-22 and 23-24.
            if (nykoData[4] < 0 || nykoData[4] >= 127) {
                if (nykoData[4] == 127) {
                    HIDMappingObject.put(17, bytesToNykoButtonEvent.get(57617));
                    HIDMappingObject.put(18, bytesToNykoButtonEvent.get(57874));
                } else if (nykoData[4] > 127 && nykoData[4] <= 255) {
                    HIDMappingObject.put(17, bytesToNykoButtonEvent.get(57617));
                    HIDMappingObject.put(18, bytesToNykoButtonEvent.get(41506));
                }
            } else {
                HIDMappingObject.put(17, bytesToNykoButtonEvent.get(41249));
                HIDMappingObject.put(18, bytesToNykoButtonEvent.get(57874));
            }
            if (nykoData[3] < 0 || nykoData[3] >= 127) {
                if (nykoData[3] == 127) {
                    HIDMappingObject.put(19, bytesToNykoButtonEvent.get(58131));
                    HIDMappingObject.put(20, bytesToNykoButtonEvent.get(58388));
                } else if (nykoData[3] > 127 && nykoData[3] <= 255) {
                    HIDMappingObject.put(19, bytesToNykoButtonEvent.get(58131));
                    HIDMappingObject.put(20, bytesToNykoButtonEvent.get(42020));
                }
            } else {
                HIDMappingObject.put(19, bytesToNykoButtonEvent.get(41763));
                HIDMappingObject.put(20, bytesToNykoButtonEvent.get(58388));
            }
            if (nykoData[6] < 0 || nykoData[6] >= 127) {
                if (nykoData[6] == 127) {
                    HIDMappingObject.put(21, bytesToNykoButtonEvent.get(58645));
                    HIDMappingObject.put(22, bytesToNykoButtonEvent.get(58902));
                } else if (nykoData[6] > 127 && nykoData[6] <= 255) {
                    HIDMappingObject.put(21, bytesToNykoButtonEvent.get(58645));
                    HIDMappingObject.put(22, bytesToNykoButtonEvent.get(42534));
                }
            } else {
                HIDMappingObject.put(21, bytesToNykoButtonEvent.get(42277));
                HIDMappingObject.put(22, bytesToNykoButtonEvent.get(58902));
            }
            if (nykoData[5] < 0 || nykoData[5] >= 127) {
                if (nykoData[5] == 127) {
                    HIDMappingObject.put(23, bytesToNykoButtonEvent.get(59159));
                    HIDMappingObject.put(24, bytesToNykoButtonEvent.get(59416));
                } else if (nykoData[5] > 127 && nykoData[5] <= 255) {
                    HIDMappingObject.put(23, bytesToNykoButtonEvent.get(59159));
                    HIDMappingObject.put(24, bytesToNykoButtonEvent.get(43048));
                }
            } else {
                HIDMappingObject.put(23, bytesToNykoButtonEvent.get(42791));
                HIDMappingObject.put(24, bytesToNykoButtonEvent.get(59416));
            }
            // Bits 0, 1, 3, 4, 6 and 7 of byte 9 drive slots 1, 2, 3, 4, 12 and 9. A set bit
            // selects the 10000 entry.
            if ((nykoData[9] & 1) == 1) {
                HIDMappingObject.put(1, bytesToNykoButtonEvent.get(48705));
            } else {
                HIDMappingObject.put(1, bytesToNykoButtonEvent.get(65025));
            }
            if ((nykoData[9] & 2) == 2) {
                HIDMappingObject.put(2, bytesToNykoButtonEvent.get(46410));
            } else {
                HIDMappingObject.put(2, bytesToNykoButtonEvent.get(62730));
            }
            if ((nykoData[9] & 8) == 8) {
                HIDMappingObject.put(3, bytesToNykoButtonEvent.get(46920));
            } else {
                HIDMappingObject.put(3, bytesToNykoButtonEvent.get(63240));
            }
            if ((nykoData[9] & 16) == 16) {
                HIDMappingObject.put(4, bytesToNykoButtonEvent.get(46665));
            } else {
                HIDMappingObject.put(4, bytesToNykoButtonEvent.get(62985));
            }
            if ((nykoData[9] & 64) == 64) {
                HIDMappingObject.put(12, bytesToNykoButtonEvent.get(45389));
            } else {
                HIDMappingObject.put(12, bytesToNykoButtonEvent.get(61709));
            }
            if ((nykoData[9] & 128) == 128) {
                HIDMappingObject.put(9, bytesToNykoButtonEvent.get(45646));
            } else {
                HIDMappingObject.put(9, bytesToNykoButtonEvent.get(61966));
            }
            // Bytes 8 and 7 count as set when nonzero.
            if (nykoData[8] > 0) {
                HIDMappingObject.put(13, bytesToNykoButtonEvent.get(47175));
            } else {
                HIDMappingObject.put(13, bytesToNykoButtonEvent.get(63495));
            }
            if (nykoData[7] > 0) {
                HIDMappingObject.put(10, bytesToNykoButtonEvent.get(47430));
            } else {
                HIDMappingObject.put(10, bytesToNykoButtonEvent.get(63750));
            }
            // Bits 5, 6 and 3 of byte 10 drive slots 14, 11 and 15.
            if ((nykoData[10] & 32) == 32) {
                HIDMappingObject.put(14, bytesToNykoButtonEvent.get(43305));
            } else {
                HIDMappingObject.put(14, bytesToNykoButtonEvent.get(59673));
            }
            if ((nykoData[10] & 64) == 64) {
                HIDMappingObject.put(11, bytesToNykoButtonEvent.get(43562));
            } else {
                HIDMappingObject.put(11, bytesToNykoButtonEvent.get(59930));
            }
            if ((nykoData[10] & 8) == 8) {
                HIDMappingObject.put(15, bytesToNykoButtonEvent.get(46155));
            } else {
                HIDMappingObject.put(15, bytesToNykoButtonEvent.get(62475));
            }
        }
        // This runs for both layouts. Dirty slots are sent in HIDIds order and cleared, so a slot
        // is not resent until it is marked dirty again.
        for (int i = 0; i < HIDMappingObject.HIDIds.length; i++) {
            HIDMappingObject hid = HIDMappingObject.HIDMappings.get(HIDMappingObject.HIDIds[i]);
            if (hid != null && hid.isDirty()) {
                Common.getNykoService().notifyButtonPressEvent((Integer) hid.getPair().first, (Integer) hid.getPair().second);
                hid.resetDirty();
            }
        }
    }

    /**
     * The copy keeps the bytes signed, so 128-255 print as negative numbers. numBytesRead must not
     * exceed data.length.
     */
    public static String getData(byte[] data, int numBytesRead) {
        int[] temp = new int[numBytesRead];
        for (int i = 0; i < numBytesRead; i++) {
            temp[i] = data[i];
        }
        return getData(temp, numBytesRead);
    }

    /**
     * Pads values below 100 so columns line up. Negatives count as below 10. Example: 5, 42, 200
     * gives "  5   42  200  " plus a newline.
     */
    public static String getData(int[] data, int numBytesRead) {
        String ret = "";
        for (int i = 0; i < numBytesRead; i++) {
            if (data[i] < 100 && data[i] > 9) {
                ret = String.valueOf(ret) + " ";
            } else if (data[i] < 10) {
                ret = String.valueOf(ret) + "  ";
            }
            ret = String.valueOf(ret) + data[i] + "  ";
        }
        return String.valueOf(ret) + "\n";
    }

    /**
     * (byte) -1 gives 255.
     */
    public static int byteToUnsignedInt(byte b) {
        return b & 255;
    }

    /**
     * The output is the full length of bytes, not just the filled part of a read.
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
     * numBytes is an end index, not a count: start 2 and numBytes 5 print bytes 2, 3 and 4. Each
     * byte prints as two lower-case hex digits and a space, so 10 gives "0a ".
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
     * Called from another thread. It spins until the driver thread sets paused in loopIfPaused().
     * It returns at once once runDriver has ended, since that sets paused.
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
     * This is the driver-thread side of pause(). It holds here until resume() clears shouldPause.
     */
    protected void loopIfPaused() {
        this.paused = true;
        while (this.shouldPause) {
        }
        this.paused = false;
    }
}
