/*
 * Flashes firmware to the paired controller over its interrupt socket, using a request and reply
 * protocol. upgradeFirmware stops the driver and loads the image for the controller type from raw
 * resources. It sends a two-byte prologue and waits for its echo, then streams the image in
 * 64-byte blocks: the upper half first, at addresses from 0x4000, then the lower half from 0. Each
 * block has a four-byte header and must be confirmed by a three-byte reply before the next is
 * sent. It finishes with a terminate command and closes the sockets. Static counters shared with
 * updateProgress drive the percentage callbacks.
 */
package com.xtremelabs.nyko.sdk.reprogram;

import android.content.Context;
import android.content.res.Resources;

import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.R;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.Constants;
import com.xtremelabs.nyko.sdk.common.NLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FirmwareUpdater {

    // Store the firmware is built for
    private static final String TARGET_STORE = "GOOGLE";

    /**
     * These counters are shared with updateProgress. The initial sizes of 1 keep its division
     * defined before upgradeFirmware sets them.
     */
    static int lastProgress = 0;
    static int firmwareSize = 1;
    static int firmwareWrittenSize = 1;

    public static void upgradeFirmware(Context context) {
        FoundDevice controller = BluetoothInstance.get().getFoundDevice();

        // Progress 0 is reported before the controller is checked, so the callback fires even when
        // no device is found.
        Common.getNykoService().notifyFirmwareProgressCallback(0);

        try {
            // The early return still runs the finally block, so the disconnect handling happens,
            // but no finished or failed state is sent.
            if (controller == null) {
                NLog.d("No paired device found for upgrade");
                return;
            }
            // The driver is stopped before this method starts writing to and reading from the
            // controller's interrupt socket.
            BluetoothManager.stopDriver();
            NLog.d("Attempting to upgrade: " + controller.DEVICE_NAME + " [ " + controller.DEVICE_MAC + " "
                    + "] - "
                    + controller.CONTROLLER_TYPE.toString() + "with sockets: " +
                    controller.getInterruptSocket());

            byte[] binaryBuffer = FirmwareUpdater.readBinaryFirmware(context, controller);

            // readBinaryFirmware returns null for controller types it does not handle. The
            // NullPointerException here is caught below and reported as a failed update.
            firmwareSize = binaryBuffer.length;

            // Reset for this run. It starts at 1, so after the last block it is one past the image
            // length.
            firmwareWrittenSize = 1;

            OutputStream os = controller.getInterruptSocket().getOutputStream();
            // The prologue is 's' then 0x13. A good reply begins with the same two bytes, since
            // 's' is 0x73.
            byte[] prologueData = new byte[2];
            prologueData[0] = 's';
            prologueData[1] = 0x13;
            os.write(prologueData);

            InputStream readResponse = controller.getInterruptSocket().getInputStream();
            byte buffer3[] = new byte[3];
            FirmwareUpdater.readResponse(readResponse, buffer3);

            NLog.d("Got response from controller: ");
            FirmwareUpdater.printBuffer(buffer3);


            // 16384 is 0x4000, the address paired with the first byte of the upper half of the
            // image.
            int addressOfFirmwareBlockToSend = 16384;
            boolean successfullyWritten = buffer3[0] == 0x73 && buffer3[1] == 0x13;

            // Keep reading until the controller acknowledges the prologue
            int count = 0;
            // With the first read above, this allows at most 101 reads before the update fails
            // with an exception.
            while (!successfullyWritten && count < 100) {
                FirmwareUpdater.readResponse(readResponse, buffer3);
                successfullyWritten = buffer3[0] == 0x73 && buffer3[1] == 0x13;
                ++count;
            }
            if (!successfullyWritten) {
                throw new Exception("Max retry reached");
            }

            if (successfullyWritten) {
                int iterations = 0;

                // Upper half of the binary, starting at address 0x4000
                for (int byteIndex = binaryBuffer.length / 2;
                     byteIndex < binaryBuffer.length && successfullyWritten;
                     byteIndex += 64) {

                    // The counter advances before the block is sent, and skipped blocks are
                    // counted too, so progress still reaches the end.
                    firmwareWrittenSize += 64;
                    updateProgress();

                    byte[] sendBuffer = new byte[68];        //64 for data, 4 for S3 and address
                    // Addresses step by 64 from 0x4000, so the only address in this range is the
                    // single block at 0x7EC0. Its 64 image bytes are passed over without being
                    // sent.
                    if (addressOfFirmwareBlockToSend >= 0x7EC0 && addressOfFirmwareBlockToSend < 0x7EFF) {
                        // This address range is not sent
                        NLog.d("Skipping Address: " + Integer.toHexString(addressOfFirmwareBlockToSend));
                        addressOfFirmwareBlockToSend += 64;

                    } else {
                        // The address is split big-endian. For example, 0x4040 gives a high byte
                        // of 0x40 and a low byte of 0x40.
                        byte addressHigh = (byte) ((addressOfFirmwareBlockToSend >> 8) & 0xFF);//high byte of the address
                        byte addressLow = (byte) (addressOfFirmwareBlockToSend & 0xFF);//low byte of the address

                        addressOfFirmwareBlockToSend += 64;

                        // Header: 's', 0x33, address high byte, address low byte
                        byte[] header = new byte[4];
                        header[0] = ('s');
                        header[1] = 0x33;
                        header[2] = addressHigh;
                        header[3] = addressLow;
                        System.arraycopy(header, 0, sendBuffer, 0, header.length);
                        // Each block copies 64 bytes from byteIndex, so every block must have 64
                        // bytes left in the image. Otherwise arraycopy throws, and the catch
                        // reports the update as failed.
                        System.arraycopy(binaryBuffer, byteIndex, sendBuffer, 4, 64);
                        os.write(sendBuffer);
                        os.flush();

                        buffer3 = new byte[3];
                        FirmwareUpdater.readResponse(readResponse, buffer3);

                        // The controller confirms a block with 's' (0x73) and 0x33. Any other
                        // reply makes handleSuccess throw, which ends both loops through the
                        // catch.
                        successfullyWritten = buffer3[0] == 0x73 && buffer3[1] == 0x33;
                        handleSuccess(successfullyWritten);
                    }
                    iterations++;
                }

                NLog.d("Total 1st iterations: " + iterations);
                iterations = 0;
                // The lower half of the image is written starting from address 0.
                addressOfFirmwareBlockToSend = 0;

                // Lower half of the binary, starting at address 0
                for (int byteIndex = 0; byteIndex < binaryBuffer.length / 2 && successfullyWritten; byteIndex += 64) {
                    firmwareWrittenSize += 64;
                    updateProgress();

                    // As in the upper half, only the block at 0x3EC0 falls inside this range.
                    if (addressOfFirmwareBlockToSend >= 0x3EC0 && addressOfFirmwareBlockToSend < 0x3EFF) {
                        // This address range is not sent
                        NLog.d("Skipping Address: " + Integer.toHexString(addressOfFirmwareBlockToSend));
                        addressOfFirmwareBlockToSend += 64;

                    } else {
                        byte[] sendBuffer = new byte[68];        //64 for data, 4 for S3 and address

                        byte addressHigh = (byte) ((addressOfFirmwareBlockToSend >> 8) & 0xFF);//high byte of the address
                        byte addressLow = (byte) (addressOfFirmwareBlockToSend & 0xFF);//low byte of the address

                        addressOfFirmwareBlockToSend += 64;

                        // Header: 's', 0x33, address high byte, address low byte
                        byte[] header = new byte[4];
                        header[0] = ('s');
                        header[1] = 0x33;
                        header[2] = addressHigh;
                        header[3] = addressLow;
                        System.arraycopy(header, 0, sendBuffer, 0, header.length);
                        System.arraycopy(binaryBuffer, byteIndex, sendBuffer, 4, 64);
                        os.write(sendBuffer);
                        os.flush();

                        buffer3 = new byte[3];
                        // This half takes the reply from a single direct read, not through
                        // readResponse, so there is no "Try again" retry here.
                        readResponse.read(buffer3);

                        successfullyWritten = buffer3[0] == 0x73 && buffer3[1] == 0x33;
                        handleSuccess(successfullyWritten);
                        NLog.d("Successfully wrote  [ " + byteIndex + " ]: " + successfullyWritten + " == " +
                                buffer3[2]);
                    }
                    iterations++;
                }
                NLog.d("Total 2nd Iterations : " + iterations);
            }
            NLog.d("Finished sending binary....");
            //FIRMWARE SEND COMPLETE

            //NOW IT"S time to tell the device, that it's being terminated
            byte[] terminateConnection = new byte[2];
            // 's' then '#' tells the controller the transfer is complete.
            terminateConnection[0] = 's';
            terminateConnection[1] = '#';
            os.write(terminateConnection);

            NLog.d("Terminating connection....");
            byte[] receivedData = new byte[3];
            // The three reply bytes are only logged, and success does not depend on them.
            readResponse.read(receivedData);
            for (int i = 0; i < 3; i++) {
                NLog.d("Read: " + Integer.toHexString(receivedData[i]));
            }

            os.flush();
            // Closing the input and output streams is followed by closing the control socket if
            // present, then the interrupt socket.
            os.close();
            readResponse.close();
            // A controller reached over RFCOMM has no control socket.
            if (controller.getControlSocket() != null) {
                controller.getControlSocket().close();
            }
            controller.getInterruptSocket().close();

            // firmware upgrade successful
            Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_FIRMWARE_UPDATE_FINISHED);

        } catch (Exception ex) {
            // This catches every failure: a null image, the prologue retry limit, a rejected
            // block, or an I/O error. Each one is reported through the same failed state.
            ex.printStackTrace();
            // firmware upgrade failed
            Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_FIRMWARE_UPDATE_FAILED);
        } finally {
            // Runs on every path: success, failure, and the early return when no controller is
            // found.
            BluetoothManager.handleControllerDisconnected();
        }
    }

    private static void updateProgress() {
        // Integer percentage of blocks counted so far. For a 32768-byte image, after 6 blocks the
        // written size is 385, and 38500 / 32768 gives 1.
        int currentProgress = (100 * firmwareWrittenSize) / firmwareSize;

        //Min is 0, this shouldn't ever happen, but just in case
        if (currentProgress < 0) {
            currentProgress = 0;
        }

        //Max is 100
        if (currentProgress > 100) {
            currentProgress = 100;
        }

        // The service is notified only when the whole-number percentage changes, not on every
        // block.
        if (lastProgress != currentProgress) {
            Common.getNykoService().notifyFirmwareProgressCallback(currentProgress);
            lastProgress = currentProgress;
        }
    }

    /**
     * Converts a rejected reply into an exception, so the caller's catch handles it like any other
     * failure.
     */
    private static void handleSuccess(boolean successfullyWritten) throws Exception {
        if (!successfullyWritten) {
            throw new Exception("Unable to write successfully.");
        }
    }

    private static byte[] readBinaryFirmware(Context context, FoundDevice controller) {
        byte[] binary = null;

        Resources res = context.getResources();
        InputStream inputStream = null;

        // TARGET_STORE is fixed, so this comparison decides which set of resources is used.
        // Controller types not listed leave inputStream null, and the method returns null.
        if ("GOOGLE".equals(TARGET_STORE)) {
            if (controller.CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_MINI_BLACK || controller.CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_MINI_WHITE) {
                NLog.d("Playpad mini controller detected, using firmware 5.1 playpad");
                inputStream = res.openRawResource(R.raw.firmware_5_1_pp);
            } else if (controller.CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_PRO_ONE || controller
                    .CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_PRO_TWO) {
                NLog.d("Playpad mini controller detected, using firmware 3.2 playpad pro");
                inputStream = res.openRawResource(R.raw.firmware_3_2_pppro);
            }
        } else if ("AMAZON".equals(TARGET_STORE)) {
            if (controller.CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_MINI_BLACK || controller.CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_MINI_WHITE) {
                NLog.d("Playpad mini controller detected, using firmware 5.0 playpad amazon");
                inputStream = res.openRawResource(R.raw.firmware_5_0_pp_amazon);
            } else if (controller.CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_PRO_ONE || controller
                    .CONTROLLER_TYPE == Constants.ControllerType.NYKO_PLAYPAD_PRO_TWO) {
                NLog.d("Playpad mini controller detected, using firmware 3.0 playpad pro amazon");
                inputStream = res.openRawResource(R.raw.firmware_3_0_pppro_amazon);
            }
        }

        try {
            if (inputStream != null) {
                // The array is sized from available() and filled with a single read.
                binary = new byte[inputStream.available()];
                inputStream.read(binary);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error yields an empty array. The transfer loops then send no blocks, since
            // half of the length is 0.
            binary = new byte[0];
        }
        return binary;
    }

    static void readResponse(InputStream readResponse, byte[] buffer3) throws Exception {
        boolean retry = true;

        // Only an IOException whose message contains "Try again" repeats the read. Any other
        // IOException ends the loop without being rethrown, and buffer3 keeps its previous
        // contents.
        while (retry) {
            retry = false;

            try {
                readResponse.read(buffer3);
            } catch (IOException ex) {
                if (ex.getMessage().contains("Try again")) {
                    NLog.d("FirmwareUpadater : updateFirmware : Retrying read");
                    retry = true;
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    static void printBuffer(byte[] buffer) {
        String bufferStr = "";
        // Each byte widens to a sign-extended int, so a byte such as 0xF3 is logged as fffffff3.
        for (int i : buffer) {
            bufferStr += Integer.toHexString(i) + " ";
        }
        NLog.d(bufferStr);
    }
}
