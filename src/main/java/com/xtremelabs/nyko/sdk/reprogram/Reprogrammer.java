package com.xtremelabs.nyko.sdk.reprogram;

import android.util.Pair;

import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.bluetooth.FoundDevice;
import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.common.NLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

/**
 * turnOnLeds and turnOffLeds hold the same bytes as handshake and termination.
 */
public class Reprogrammer 
{
    /**
     * Handshake needed when connecting to a controller
     */
    private final static byte[]     handshake = { 0x73, 0x13 };
    /**
     * Termination bytes needed
     */
    private final static byte[]     termination = { 0x73, 0x23 };
    /**
     * Byte array when a user sets an analog button as none
     */
    private final static byte[]     emptyAnalog = new byte[13];
    /**
     * Turn on LEDs bytes
     */
    static byte[] turnOnLeds = { 0x73, 0x13 };
    /**
     * Turn off LEDs bytes
     */
    static byte[] turnOffLeds = { 0x73, 0x23 };
    
    public static final byte[]   fetchFirstBytes = {  0x74, 0x19, 0x3F, 0x00 };
    public static final byte[]   fetchSecondBytes = { 0x74, 0x19, 0x3F, 0x40 };
    
    /**
     * Reprograms the controller with the given byte configuration.
     * 
     * @param firstByteChunk    The first configuration packet
     * @param secondByteChunk   The second configuration packet
     * @return boolean          true if all packets were sent, false if an error occurred
     */
    public static boolean reprogramController(byte[] firstByteChunk, byte[] secondByteChunk)
    {

    	// The driver is stopped and not restarted in this method, unlike pingController and
    	// getFirmwareVersion, which pause and then resume it.
    	BluetoothManager.stopDriver();
    	
        FoundDevice fd = BluetoothInstance.get().getFoundDevice();
		NLog.d("Handshake: ");
		printBuffer(handshake);
		printBuffer(firstByteChunk, 1);
		printBuffer(secondByteChunk, 2);
		NLog.d("\nTermination");
		printBuffer(termination);
		NLog.d("\n\n");
		// Handshake + first packet + second packet + termination
		try
		{	
	    	// With no found device fd is null; the NullPointerException thrown here is caught and
	    	// the method returns false.
	    	NLog.d("Attempting to Reprogram: " + fd.DEVICE_NAME + " [ " + fd.DEVICE_MAC + " ] with sockets: " + fd.getInterruptSocket());

			OutputStream os = fd.getInterruptSocket().getOutputStream();
			NLog.d("write: " + handshake);
			os.write(handshake); 
					
			NLog.d("handshake written");
			InputStream is = fd.getInterruptSocket().getInputStream();
			NLog.d("reprogrammer readresponse");
			byte[] buff = new byte[3];
			is.read(buff);
			NLog.d("Got Reply from 0x73, 0x13: ");
			printBuffer(buff);
			boolean success = false;
			if (buff[0] == handshake[0] && buff[1] == handshake[1])
				success = true;
			// This blocks until a reply starts with 0x73 0x13; earlier replies are logged and
			// dropped. Only that reply or an exception leaves the loop.
			while (!success) {
				is.read(buff);
				NLog.d("Got Reply from 0x73, 0x13: ");
				printBuffer(buff);
				if (buff[0] == handshake[0] && buff[1] == handshake[1])
					success = true;
				else
					success = false;
			}
			
		
			// Send the first packet. 
			NLog.d("About to write first chunk of data....");
			printBuffer(firstByteChunk);
			os.write(firstByteChunk);
			os.flush();
			// Wait for ok response
			NLog.d("\nFirst Packet Sent! Reading reply: ");
			// Each acknowledgement is expected as 0x73 0x33 0x00 and is read into a fresh 3-byte
			// buffer.
			buff = new byte[3];
			is.read(buff);
			printBuffer(buff);
			
			if (buff[0] != 0x73 || buff[1] != 0x33 || buff[2] != 0x00)	{
				// unexpected reply; ignored
			}
			
			printBuffer(secondByteChunk);
			os.write(secondByteChunk);
			os.flush();
	
			// Wait for ok response
			NLog.d("\n\nSent! Reading reply:");
			buff = new byte[3];
			is.read(buff);
			printBuffer(buff);
			if (buff[0] != 0x73 || buff[1] != 0x33 || buff[2] != 0x00)	{
				// unexpected reply; ignored
			}
	
			// termination
			os.write(termination);
			buff = new byte[3];
			is.read(buff);
			for (int i = 0; i < 3; i++) {
				NLog.d("Read: " + Integer.toHexString(buff[i]));
			}
			os.flush();
			
			NLog.d("Complete. Disconnecting controller from Android");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// true only means no exception occurred; the content of the replies never changes the
		// result.
		return true;
    
    }
    
    /**
     * Steps through all of the buttons and parameterizes them into two byte arrays. 
     * 
     * The first byte array will be 68 bytes long and holds the reprogramming command, both
     * analog components, L1, L2, Select, Home, Start, X, R2 and the first three bytes of R1.
     * 
     * The second byte array will be 70 bytes long and holds the second command, the remaining
     * two bytes of R1, Y, B, A, R3, the dpad buttons and L3, followed by a pointer flag and
     * padding bytes.
     * 
     * Input will be a HashMap of controller components, and will include the left and right
     * analog components.
     * 
     * @param buttons   The components to parameterize, keyed by their id
     * @return  Pair of byte buffers; of size 68 and 70
     */
    public static Pair<ByteArrayBuffer,ByteArrayBuffer> getProgramBytes(HashMap<ComponentButtonId, ControllerComponent> buttons)
    {
    	ByteArrayBuffer byteBuffer1 = new ByteArrayBuffer(68);
    	ByteArrayBuffer byteBuffer2 = new ByteArrayBuffer(70);
    	
    	// Every id must be present with the matching type. A missing entry is null and throws
    	// NullPointerException when its bytes are built; a wrong type throws ClassCastException
    	// here.
    	AnalogComponent la = (AnalogComponent) buttons.get(ComponentButtonId.LEFT_ANALOG);
    	AnalogComponent ra = (AnalogComponent) buttons.get(ComponentButtonId.RIGHT_ANALOG);
    	ButtonComponent l1 = (ButtonComponent) buttons.get(ComponentButtonId.L1);
    	ButtonComponent l2 = (ButtonComponent) buttons.get(ComponentButtonId.L2);
    	ButtonComponent select = (ButtonComponent) buttons.get(ComponentButtonId.SELECT);
    	ButtonComponent home = (ButtonComponent) buttons.get(ComponentButtonId.HOME);
    	ButtonComponent start = (ButtonComponent) buttons.get(ComponentButtonId.START);
    	ButtonComponent x = (ButtonComponent) buttons.get(ComponentButtonId.X);
    	ButtonComponent r2 = (ButtonComponent) buttons.get(ComponentButtonId.R2);
    	ButtonComponent r1 = (ButtonComponent) buttons.get(ComponentButtonId.R1);
    	ButtonComponent y = (ButtonComponent) buttons.get(ComponentButtonId.Y);
    	ButtonComponent b = (ButtonComponent) buttons.get(ComponentButtonId.B);
    	ButtonComponent a = (ButtonComponent) buttons.get(ComponentButtonId.A);
    	ButtonComponent r3 = (ButtonComponent) buttons.get(ComponentButtonId.R3);
    	ButtonComponent dpadRight = (ButtonComponent) buttons.get(ComponentButtonId.DPAD_RIGHT);
    	ButtonComponent dpadDown = (ButtonComponent) buttons.get(ComponentButtonId.DPAD_DOWN);
    	ButtonComponent dpadLeft = (ButtonComponent) buttons.get(ComponentButtonId.DPAD_LEFT);
    	ButtonComponent dpadUp = (ButtonComponent) buttons.get(ComponentButtonId.DPAD_UP);
    	ButtonComponent l3 = (ButtonComponent) buttons.get(ComponentButtonId.L3);
    	
		/* First Byte Array - Generation */
		byte[] firstByteArray = new byte[8*8 + 4]; // 68 bytes: 4 command bytes followed by the component data
		
		// Initial first 4 bytes; the last one stays zero
		byte[] fourBytes = new byte[4];
		fourBytes[0] = 0x73;
		fourBytes[1] = 0x33;
		fourBytes[2] = 0x3F;
		
		// The fourth byte stays 0x00 here and is 0x40 in the second packet, matching the last two
		// bytes of fetchFirstBytes and fetchSecondBytes.
		firstByteArray = mergeByteArrays(firstByteArray, fourBytes, 0);
		
		// Left Analog Component
		firstByteArray = mergeByteArrays(firstByteArray, getAnalogBytes(la), 4);
		// Right Analog Component
		firstByteArray = mergeByteArrays(firstByteArray, getAnalogBytes(ra), 17);
		// L1
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(l1), 30);
		// L2
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(l2), 35);

		// Select
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(select), 40);
		// Home
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(home), 45);
		// Start
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(start), 50);
		// X
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(x), 55);
	
		// R2
		firstByteArray = mergeByteArrays(firstByteArray, getButtonBytes(r2), 60);
		
		// R1 is split: the first three bytes end this packet, the other two start the second one
		byte[] r1Bytes = getButtonBytes(r1);
		// Three bytes at 65 make 65 + 3 = 68, filling the first packet exactly. R1 bytes 3 and 4
		// go to indices 4 and 5 of the second packet.
		byte[] r1Three = new byte[]{r1Bytes[0],r1Bytes[1],r1Bytes[2]};
		
		firstByteArray = mergeByteArrays(firstByteArray, r1Three, 65);
		/* */
		
		/* Second Byte Array - Generation */
		byte[] secondByteArray = new byte[70];
	
		byte[] fourBytes2 = new byte[4];
		fourBytes2[0] = 0x73;
		fourBytes2[1] = 0x33;
		fourBytes2[2] = 0x3F;
		fourBytes2[3] = 0x40;
		// Only do r1
		byte[] r1Two = new byte[]{r1Bytes[3],r1Bytes[4]};
		
		
		secondByteArray = mergeByteArrays(secondByteArray, fourBytes2, 0);
		secondByteArray = mergeByteArrays(secondByteArray, r1Two, 4);
		
		// Y
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(y), 6);		
		// B
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(b), 11);
		// A
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(a), 16);
		// R3
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(r3), 21);
		
		
		// DPAD Right
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(dpadRight), 26);
		// DPAD Down
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(dpadDown), 31);
		// DPAD Left
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(dpadLeft), 36);
		// DPAD Up
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(dpadUp), 41);
	
		
		// L3
		secondByteArray = mergeByteArrays(secondByteArray, getButtonBytes(l3), 46);

		// From byte 51 on: a flag telling whether any component acts as a pointer, followed by padding
		boolean pointerFound = false;
		if (la.getComponentType() == 0x01 || ra.getComponentType() == 0x01) {
			pointerFound = true;
		}
		for (ControllerComponent cc : buttons.values())
		{
			if (cc instanceof ButtonComponent) {
				if (cc.getComponentType() == 0x0D || cc.getComponentType() == 0x0F) {
					pointerFound = true;
				}
				if (pointerFound == true) {
					break;
				}
			}
		}
		// The flag is set when either analog is touch (0x01) or any button is a pointer (0x0D or
		// 0x0F). Only ButtonComponent values are scanned, and the scan stops at the first hit.
		byte pointerByte = (byte) (pointerFound ? 0x01 : 0x00);
		
		// One flag byte plus seventeen 0x7F bytes fill indices 51..68; index 69 keeps its zero.
		byte[] finalBytes = new byte[]{pointerByte, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F, 0x7F,0x7F, 0x7F}; 
		secondByteArray = mergeByteArrays(secondByteArray, finalBytes, 51); 
		/* */

		byteBuffer1.append(firstByteArray, 0, firstByteArray.length);
		byteBuffer2.append(secondByteArray, 0, secondByteArray.length);
		
		return new Pair<ByteArrayBuffer, ByteArrayBuffer>(byteBuffer1, byteBuffer2);
	}
    
    /**
     * Copies a byte array into another one. Takes the byte array we merge into, the byte array
     * to merge, and the index at which the first byte is copied. Existing data in the copied
     * range is overwritten.
     * 
     * @param masterArray   The byte array we merge into.
     * @param toMerge       The byte array to merge
     * @param pos           The index at which the first byte is copied
     * @return  The merged buffer
     */
    public static byte[] mergeByteArrays(byte[] masterArray, byte[] toMerge, int pos)
    {
    	// The copy happens in place: masterArray itself is changed and returned. If pos +
    	// toMerge.length exceeds its length, ArrayIndexOutOfBoundsException is thrown.
    	System.arraycopy(toMerge, 0, masterArray, pos, toMerge.length);
    	return masterArray;
    }
    
    /**
     * Returns a 13 byte array depending on the analog component passed in.
     * 
     * The first byte is the component type (0x00 empty, 0x01 touch, 0x03 keyboard, 0x05 gamepad);
     * the following bytes hold the values for that type, taken from the component.
     * 
     * @param aComp     The analog component we want parameterized
     * @return          A 13 byte array with the parameterized analog component
     */
    
    public static byte[] getAnalogBytes(AnalogComponent aComp)
    {
    	byte[] bytes = new byte[13];
    	
    	bytes[0] = aComp.getComponentType();
    	
    	// An unknown type is only logged; the array is still returned with 0xFF first and zeros
    	// after it.
    	if (bytes[0] == (byte) 0xFF) { // error
	        NLog.d("Error! Unknown selected analog option for component: " + aComp.getComponentId().getName());
    	}
    	else if (bytes[0] == (byte) 0x00) { // empty
    		// This returns the shared static emptyAnalog array, not a copy. Callers only copy from
    		// it; writing into the result would change every later empty analog.
    		bytes = emptyAnalog; // already a 13 byte empty array
    	} 
    	else if (bytes[0] == (byte) 0x01) { // touch
    		bytes[1] = aComp.getTouchType();
    		bytes[2] = aComp.getTouchSensitivity();
    		for (int i = 3; i < 13; i++) {
    			bytes[i] = 0;
    		}
    	} 
    	else if ((bytes[0] & (byte) 0x03) == (byte) 0x03) { // keyboard
    		byte[] tempArr = aComp.getKeyboardUpValue();
    		bytes[1] = tempArr[0];
    		bytes[2] = tempArr[1]; 
    		bytes[3] = tempArr[2];
            
    		tempArr = aComp.getKeyboardRightValue();
    		bytes[4] = tempArr[0];
    		bytes[5] = tempArr[1]; 
    		bytes[6] = tempArr[2];
            
    		tempArr = aComp.getKeyboardDownValue();
    		bytes[7] = tempArr[0];
    		bytes[8] = tempArr[1]; 
    		bytes[9] = tempArr[2];
            
    		tempArr = aComp.getKeyboardLeftValue();
    		bytes[10] = tempArr[0];
    		bytes[11] = tempArr[1]; 
    		bytes[12] = tempArr[2];
            
    	} 
    	else if (bytes[0] == (byte) 0x05) { // gamepad
    		bytes[1] = aComp.getGamepadAxis();
    		for (int i = 2; i < 13; i++) {
    			bytes[i] = 0;
    		}
    	}
    		
    	return bytes;

    }

    /**
     * Returns an array of five bytes that represents a button that has been configured. 
     * 
     * The first byte is the component type (0x00 empty, 0x03 mouse, 0x05 keyboard, 0x0B gamepad,
     * 0x0D or 0x0F pointer); the following bytes hold the values for that type.
     * 
     * @param mComp     The ButtonComponent we want parameterized
     * @return          A 5 byte array with the parameterized button component
     */
    public static byte[] getButtonBytes(ButtonComponent mComp)
    {
    	byte[] bytes = new byte[5] ;
    	
    	bytes[0] = mComp.getComponentType();
    	
    	// An unknown type is only logged; the array is still returned with 0xFF first and zeros
    	// after it.
    	if (bytes[0] == (byte) 0xFF) { // error
	       NLog.d("Error! Unknown selected analog option for component: " + mComp.getComponentId().getName());
    	} else if (bytes[0] == (byte) 0x00) { // empty
    		bytes = new byte[5];
    	} else if (bytes[0] == (byte) 0x0D || bytes[0] == (byte) 0x0F) { // pointer
    		bytes[1] = mComp.getTouchType();
    		bytes[2] = mComp.getTouchRepetitions();
    		bytes[3] = mComp.getTouchSensitivity();
    	} else if (bytes[0] == (byte) 0x03) { // mouse
    		bytes[1] = mComp.getMouseButton();
    		
    		bytes[2] = (byte) 0x00;
    		bytes[3] = (byte) 0x00;
    		bytes[4] = (byte) 0x00;

    	} else if (bytes[0] == (byte) 0x05) { // keyboard
    		byte[] tempArr = mComp.getKeyboardValue();
    		
    		bytes[1] = tempArr[0];
    		bytes[2] = tempArr[1];
    		bytes[3] = tempArr[2];
    		bytes[4] = (byte) 0x00;

    	} else if (bytes[0] == (byte) 0x0B) { // gamepad
    		byte[] tempArr = mComp.getGamepadValue();
    		
    		bytes[1] = tempArr[0];
    		bytes[2] = tempArr[1];
    		bytes[3] = (byte) 0x00;
    		bytes[4] = (byte) 0x00;
    	} else {
    		bytes[1] = (byte) 0x00;
    		bytes[2] = (byte) 0x00;
    		bytes[3] = (byte) 0x00;
    		bytes[4] = (byte) 0x00;
    	}
    	
    	return bytes;
    }
    
    public static void printBuffer(byte[] buff)
    {
    	printBuffer(buff, 0);
    }
    
    private static void printBuffer(byte[] buff, int

    		width)
    {
    	String str = "";
    	if (width == 0) {
    		for (byte i : buff) {
       			  // toHexString widens the byte to int, so negative bytes print sign-extended,
       			  // e.g. (byte) 0x8A prints "ffffff8a".
       			  str += Integer.toHexString(i) + " ";
        	}
    	}
    	
    	else if (width == 1) {
    		// Newlines fall after the 4 command bytes, after each 13-byte analog block (indices 16
    		// and 29), then every 5 bytes. count starts at 2, so the first of those breaks lands
    		// after index 34, the end of L2.
    		byte count = 2;
    		for (int i = 0; i < buff.length; i++) {
       			  str += Integer.toHexString(buff[i]) + " "; 
       			  if (i+1 == 4) {
       				  str +="\n";
       			  }
       			  else if (i+1 == 17 || i+1 == 30) {
       				  str +="\n";
       			  }
       			  else if (i > 30 && i <=67) {
       				  if (count % 5 == 0) {
       					  str +="\n";
       				  }
       				  count++;
       			  }
        	}
    	}
    	
    	else if (width == 2) {
    		for (int i = 0; i < buff.length; i++) {
    			  str += Integer.toHexString(buff[i]) + " "; 
    			  if (i+1 == 4) {
      				  str +="\n";
      			  }
    			  if (i+1 == 6) {
      				  str +="\n";
      			  }
      			  // A newline follows index 10 and every fifth index after it, closing each 5-byte
      			  // button block that starts at 6.
      			  if (i > 5) {
      				  if (i % 5 == 0) {
      					  str += "\n";
      				  }
      			  }
        	}
    	}
    	
    	NLog.d(str);
    }
    
    /**
     * Switches the controller LEDs on and off twice, logging every reply.
     */
	public static void pingController() {
		BluetoothManager.pauseDriver();

		FoundDevice fd = BluetoothInstance.get().getFoundDevice();

		if (fd == null) {
			NLog.d("no connected device for reprogramming");
			return;
		}

		try {
			NLog.d("Pinging Controller");

			final OutputStream os = fd.getInterruptSocket().getOutputStream();
			final InputStream is = fd.getInterruptSocket().getInputStream();

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						byte[] buff = new byte[1];
						NLog.d("-------Pinging Controller: ON");
						os.write(Reprogrammer.turnOnLeds);
						os.flush();

						// There is a half-second pause between each command and reading its reply;
						// then whatever is still available is drained one byte at a time.
						Thread.sleep(500);
						is.read(buff);
						printBuffer(buff);
						while (is.available() != 0) {
							is.read(buff);
							printBuffer(buff);
						}

						NLog.d("-------Pinging Controller: OFF");
						os.write(Reprogrammer.turnOffLeds);
						os.flush();

						Thread.sleep(500);
						is.read(buff);
						printBuffer(buff);
						while (is.available() != 0) {
							is.read(buff);
							printBuffer(buff);
						}

						NLog.d("-------Pinging Controller: ON");
						os.write(Reprogrammer.turnOnLeds);
						os.flush();

						Thread.sleep(500);
						is.read(buff);
						printBuffer(buff);
						while (is.available() != 0) {
							is.read(buff);
							printBuffer(buff);
						}
						
						NLog.d("-------Pinging Controller: OFF");
						os.write(Reprogrammer.turnOffLeds);
						os.flush();

						is.read(buff);
						printBuffer(buff);
						while (is.available() != 0) {
							is.read(buff);
							printBuffer(buff);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			(new Thread(runnable)).run();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BluetoothManager.resumeDriver();
		}

	}
	
	/**
	 * Returns "" when no device is found or an exception occurs; the driver is resumed on every
	 * path, including the return inside the try.
	 */
	public static String getFirmwareVersion() {
		BluetoothManager.pauseDriver();

		try {

			FoundDevice fd = BluetoothInstance.get().getFoundDevice();
			
			if (fd == null) {
				return "";
			}

			try {
				NLog.d("Attempting to get version: " + fd.DEVICE_NAME + " [ "
						+ fd.DEVICE_MAC + " ]  - " + fd.CONTROLLER_TYPE.name()
						+ " - with sockets: " + fd.getInterruptSocket());

				OutputStream os = fd.getInterruptSocket().getOutputStream();

				os.write(handshake);

				InputStream is = fd.getInterruptSocket().getInputStream();
				byte[] buff = new byte[3];
				is.read(buff);
				NLog.d("Got Reply from 0x73, 0x13: ");
				printBuffer(buff);
				boolean success = false;
				if (buff[0] == handshake[0] && buff[1] == handshake[1])
					success = true;
				while (!success) {
					is.read(buff);
					NLog.d("Got Reply from 0x73, 0x13: ");
					printBuffer(buff);
					if (buff[0] == handshake[0] && buff[1] == handshake[1])
						success = true;
					else
						success = false;
				}

				// The version is the third byte of the matching handshake reply, printed as a
				// signed decimal, e.g. 0x8A gives "-118".
				NLog.d("firmware version is: " + Integer.toString(buff[2]));
				String version = Integer.toString(buff[2]);

				// turnOffLeds carries the same bytes as termination.
				os.write(turnOffLeds);
				os.flush();
				is.read(buff);
				printBuffer(buff);
				while (is.available() != 0) {
					is.read(buff);
					printBuffer(buff);
				}

				return version;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			BluetoothManager.resumeDriver();
		}

		return "";

	}
	
	public static boolean verifyControllerByteConfiguration(byte[] firstByteChunk, byte[] secondByteChunk) {

    	BluetoothManager.stopDriver();
    	

    	FoundDevice fd = BluetoothInstance.get().getFoundDevice();
    	// One 68-byte buffer receives both fetch replies.
    	byte[] buff = new byte[68];
    	
        try {
    		OutputStream os = fd.getInterruptSocket().getOutputStream();
    		InputStream is = fd.getInterruptSocket().getInputStream();
			
			boolean allBytesMatching = true;
			os.write(fetchFirstBytes);
			os.flush();
			is.read(buff);
			// Replies are discarded until one starts with 0x74. fetchSecondBytes starts with the
			// same byte, so the test against fetchFirstBytes[0] at 654 serves both fetches.
			while (buff[0] != fetchFirstBytes[0]) { // {0x74, 0x19, 0x3F, 0x00}
				is.read(buff);
			}
			try {
				allBytesMatching&=verifyBytes(firstByteChunk, buff, 4, 68);
			} catch (Exception e) {
				e.printStackTrace();
				allBytesMatching = false;
			}
			printBuffer(buff);
			os.write(fetchSecondBytes);
			os.flush();
			is.read(buff);
			while (buff[0] != fetchFirstBytes[0]) {
				is.read(buff);
			}
			printBuffer(buff);
			try {
				allBytesMatching&=verifyBytes(secondByteChunk, buff, 4, 51);
			} catch (Exception e) {
				e.printStackTrace();
				allBytesMatching = false;
			}
			
			return allBytesMatching;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return false;
	}
	
	private static boolean verifyBytes(byte[] chunk1, byte[] chunk2, int begin, int end)
	{
		// The loop starts at begin - 1 and stops before end. So (4, 68) compares indices 3..67 and
		// (4, 51) compares 3..50; the pointer flag and padding of the second packet are never
		// compared.
		for (int i = begin - 1; i < end; i++) {
			if (chunk1[i] != chunk2[i]) {
				NLog.d(Byte.toString(chunk1[i]) + " " + Byte.toString(chunk2[i]));
				return false;
			}

		}

		return true;
	}
}
