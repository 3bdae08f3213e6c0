/*
 * Finds the single bonded controller whose name matches a known pad name and exchanges commands
 * with it over a Bluetooth socket. Each command is answered by 3-byte replies, and a reply counts
 * only when it echoes the command. getFirmwareVersion runs one handshake and termination on a
 * short-lived socket. upgradeFirmware keeps its socket in the shared static field, so
 * disableServiceMode can end that session on either outcome or when called from elsewhere. Both
 * methods open their socket through connect, which chooses how by platform level.
 */
package com.xtremelabs.nyko.common;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import com.xtremelabs.nyko.sdk.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Talks to the bonded controller directly, as ReprogramUtility does: which pad it is, its
 * firmware version, and flashing a downloaded firmware image.
 */
public class FirmwareUpdaterUtility {

	private static final byte[] HANDSHAKE = {0x73, 0x13};
	private static final byte[] TERMINATION = {0x73, 0x23};
	private static final byte DATA = 0x33;

	/** Open while a flash has the controller in its update mode. */
	private static volatile BluetoothSocket updateSocket;

	/**
	 * @return the one bonded controller, or null if none or several are bonded
	 */
	public static BluetoothDevice getPlaypadBTD() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice playpad = null;
		if (adapter != null && adapter.getBondedDevices() != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				String name = device.getName();
				if (Constants.CONTROLLER_PLAYPAD_MINI_NAME.equals(name)
						|| Constants.CONTROLLER_PLAYPAD_PRO_NAME.equals(name)
						|| Constants.GAMEPAD_NAME.equals(name)) {
					// A second match makes the choice ambiguous, so the method returns null rather
					// than pick one of them.
					if (playpad != null) {
						return null;
					}
					playpad = device;
				}
			}
		}
		return playpad;
	}

	/**
	 * @return the firmware manifest's key for the pad: its controller type's name
	 */
	public static String getDeviceType(Context context, BluetoothDevice device) {
		return (device == null ? Constants.ControllerType.UNKNOWN
				: Constants.ControllerType.getControllerTypeFromMac(device.getAddress())).name();
	}

	/**
	 * @return the version byte of the controller's handshake reply, "101" for the current firmware
	 * @throws IOException if no controller is bonded or it does not answer
	 */
	public static String getFirmwareVersion() throws IOException {
		BluetoothSocket socket = connect(getPlaypadBTD());
		try {
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			out.write(HANDSHAKE);
			// Up to 101 replies are read until one echoes the handshake; the third byte of that
			// reply carries the version.
			byte version = readReply(in, HANDSHAKE[1], 100)[2];
			out.write(TERMINATION);
			// The termination's reply is read so that it is consumed before the socket closes; its
			// contents are not checked.
			in.read(new byte[3]);
			return Integer.toString(version);
		} finally {
			socket.close();
		}
	}

	/**
	 * Flashes the file saved under filename in the app's files: the upper half of the image from
	 * address 0x4000 first, then the lower half from 0, in 64-byte blocks that the controller
	 * acknowledges one by one; the blocks at 0x7EC0 and 0x3EC0 are not sent.
	 *
	 * @return true if every block was acknowledged
	 */
	public static boolean upgradeFirmware(Context context, ProgressDialog progressDialog, String filename) {
		try {
			byte[] image = read(context.openFileInput(filename));
			updateSocket = connect(getPlaypadBTD());
			OutputStream out = updateSocket.getOutputStream();
			InputStream in = updateSocket.getInputStream();
			out.write(HANDSHAKE);
			readReply(in, HANDSHAKE[1], 100);
			// Example: a 0x8000-byte image has half 0x4000. The first pass sends image bytes
			// 0x4000..0x7FFF to addresses 0x4000..0x7FFF, and the second pass sends bytes
			// 0..0x3FFF to addresses 0..0x3FFF, 256 blocks each.
			int half = image.length / 2;
			int written = 0;
			for (int base : new int[] {half, 0}) {
				for (int offset = 0; offset < half; offset += 64) {
					int address = (base == 0 ? 0 : 0x4000) + offset;
					written += 64;
					// Progress counts every block, skipped ones included; for a 0x8000-byte image,
					// written ends at 32768, so the last block shows 100.
					progressDialog.setProgress(100 * written / image.length);
					if (address == 0x7EC0 || address == 0x3EC0) {
						continue;
					}
					// Packet layout: the handshake's first byte, the data command, the address
					// high byte, the address low byte, then 64 image bytes, 68 bytes in all.
					byte[] packet = new byte[68];
					packet[0] = HANDSHAKE[0];
					packet[1] = DATA;
					packet[2] = (byte) (address >> 8);
					packet[3] = (byte) address;
					System.arraycopy(image, base + offset, packet, 4, 64);
					out.write(packet);
					out.flush();
					// With no retries, the very next reply must acknowledge this block, or the
					// flash aborts through the catch below.
					readReply(in, DATA, 0);
				}
			}
			// Both the success path and the failure path send the termination, so the controller
			// leaves update mode even after a partial flash.
			disableServiceMode();
			return true;
		} catch (Exception e) {
			NLog.d("Firmware update failed: " + e);
			disableServiceMode();
			return false;
		}
	}

	/**
	 * Takes the controller out of the update mode a flash put it in, and closes the connection.
	 */
	public static void disableServiceMode() {
		// The field is cleared before it is used, so a second call finds null and does nothing.
		BluetoothSocket socket = updateSocket;
		updateSocket = null;
		if (socket != null) {
			try {
				socket.getOutputStream().write(TERMINATION);
				socket.getInputStream().read(new byte[3]);
				socket.close();
			} catch (IOException e) {
				NLog.d("Leaving update mode: " + e);
			}
		}
	}

	/** Opens the controller's socket as ReprogramUtility does. */
	private static BluetoothSocket connect(BluetoothDevice device) throws IOException {
		if (device == null) {
			throw new IOException("No controller is paired");
		}
		BluetoothSocket socket;
		// From API 17, the socket comes from the hidden createRfcommSocket method on channel 1,
		// called by reflection; earlier levels reuse ReprogramUtility's interrupt socket.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class)
						.invoke(device, 1);
			} catch (Exception e) {
				throw new IOException("Unable to open a socket to the controller", e);
			}
		} else if (ReprogramUtility.initInterruptSocket(device)) {
			socket = ReprogramUtility.interruptSocket;
		} else {
			throw new IOException("Unable to open a socket to the controller");
		}
		socket.connect();
		return socket;
	}

	/** Reads 3-byte replies until one answers the command, giving up after retries more. */
	private static byte[] readReply(InputStream in, byte command, int retries) throws IOException {
		byte[] reply = new byte[3];
		for (int i = 0; i <= retries; i++) {
			// End of stream means the controller dropped the link, so further retries could not
			// succeed.
			if (in.read(reply) < 0) {
				throw new IOException("The controller closed the connection");
			}
			if (reply[0] == HANDSHAKE[0] && reply[1] == command) {
				return reply;
			}
		}
		throw new IOException("The controller did not acknowledge");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read reports no more bytes and then closes the stream, so the caller does
		// not close the file itself.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
