/*
 * Writes a two-packet reprogramming payload to the paired controller over Bluetooth. The overloads
 * form a chain: the controller components become packet bytes through Reprogrammer, then the
 * device comes from FirmwareUpdaterUtility, then a socket is opened, then the bytes are exchanged.
 * On API 17 and later the socket is RFCOMM channel 1, opened through reflection. On earlier
 * versions it is an L2CAP socket on the interrupt channel, built with a hidden constructor. The
 * exchange sends the handshake, waits for the same two bytes to come back, sends both packets,
 * sends the termination bytes, and closes the socket. Any exception along the chain is logged and
 * yields false.
 */
package com.xtremelabs.nyko.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Pair;

import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.reprogram.ControllerComponent;
import com.xtremelabs.nyko.sdk.reprogram.Reprogrammer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class ReprogramUtility {
    public static final int HIDP_CONTROL_CHANNEL = 0x11;
    public static final int HIDP_INTERRUPT_CHANNEL = 0x13;
    
    private static final byte[] handshake = { 0x73,0x13 };
    private static final byte[] termination = { 0x73,0x23 };

    static byte[] turnOnLeds = {0x73, 0x13};
    static byte[] turnOffLeds = {0x73, 0x23};
            
    /**
     * Shared static socket used only on the pre-API-17 path. Each initInterruptSocket call
     * overwrites it.
     */
    static BluetoothSocket interruptSocket;

    /**
     * Resolved once at class load by reflection against a hidden BluetoothSocket constructor. It
     * is null when that exact signature is absent, and then createInsecureL2capSocket throws.
     */
    public static final Constructor<?> _socketConstructor = getConstructor(
                                                                           BluetoothSocket.class,
                                                                           new Class[] { 
                                                                           int.class, int.class, boolean.class, boolean.class,
                                                                           BluetoothDevice.class, int.class, ParcelUuid.class });

    /**
     * Returns false without building packets when no controller device is found. Any exception
     * while converting or sending is printed and also yields false.
     */
    public static boolean reprogramController(HashMap<ComponentButtonId, ControllerComponent> components) {
        boolean result = false;
        BluetoothDevice btd = FirmwareUpdaterUtility.getPlaypadBTD();
        if (btd != null) {
            Pair<ByteArrayBuffer, ByteArrayBuffer> packets = Reprogrammer.getProgramBytes(components);
            try {
                result = reprogramController(packets.first.toByteArray(), packets.second.toByteArray(), btd);
            } catch (Exception e) {
                e.printStackTrace();
            };
         }
        
        return result;
    }

    public static boolean reprogramController(byte[] firstPacket, byte[] secondPacket, BluetoothDevice btd) {
        boolean ret = false;        

        if (btd == null) {
            return false;
        }
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
           try{ 
                // createRfcommSocket(int) is looked up by reflection and opened on channel 1. Any
                // reflection or connection error leaves the result false.
                Method m = btd.getClass().getMethod("createRfcommSocket", int.class);
                BluetoothSocket bts = (BluetoothSocket) m.invoke(btd, 1);
                ret = reprogramController(firstPacket, secondPacket, bts);  
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If socket creation fails, interruptSocket keeps its previous value, which is null on
            // first use. A null socket makes the next overload return false.
            initInterruptSocket(btd);
            ret = reprogramController(firstPacket, secondPacket, interruptSocket);
        }
        
        return ret;
    }
    
    public static boolean reprogramController(byte[] firstPacket, byte[] secondPacket, BluetoothSocket bts) {
        try{            
            if(bts == null) return false;
            
            NLog.d("Handshake: ");
            printBuffer(handshake);
            printBuffer(firstPacket, 1);
            printBuffer(secondPacket, 2);
            NLog.d("\nTermination");
            printBuffer(termination);
            NLog.d("\n\n");
            // connect blocks until the link is up or throws, and a throw ends in the catch below.
            bts.connect();
            OutputStream writer = bts.getOutputStream();
            NLog.d("write: " + handshake);
            writer.write(handshake);
            NLog.d("handshake written");
            InputStream readResponse = bts.getInputStream();
            NLog.d("reprogrammer readresponse");
            byte[] readBuffer = new byte[3];
            // read may fill fewer than 3 bytes. Only the first two are compared with the handshake
            // bytes.
            readResponse.read(readBuffer);
            NLog.d("Got Reply from 0x73, 0x13: ");
            printBuffer(readBuffer);

            boolean success = false;
            if ((readBuffer[0] == 0x73) && (readBuffer[1] == 0x13))
                success = true;
            int count = 0;
            // Up to 100 further reads wait for the handshake echo. Each read blocks. At end of
            // stream read returns -1 and leaves the buffer unchanged, so the loop runs out its
            // count.
            while(!success && (count < 100)) {
                readResponse.read(readBuffer);
                count++;
                NLog.d("Got Reply from 0x73, 0x13: ");
                printBuffer(readBuffer);
                if ((readBuffer[0] == 0x73) && (readBuffer[1] == 0x13))
                    success = true;
                else 
                    success = false;
            }
            if (success) {
                NLog.d("About to write first chunk of data....");
                printBuffer(firstPacket);
                writer.write(firstPacket);
                writer.flush();
                NLog.d("\nFirst Packet Sent! Reading reply: ");
                readBuffer = new byte[3];
                readResponse.read(readBuffer);
                printBuffer(readBuffer);

                if((readBuffer[0] == 0x73) && (readBuffer[1] == 0x33) && (readBuffer[2] == 0x00)) 
                    success = true;
                // The second packet is sent right after the first reply is read and logged.
                printBuffer(secondPacket);                
                writer.write(secondPacket);
                writer.flush();
                NLog.d("\n\nSent! Reading reply:");
                readBuffer = new byte[3];
                readResponse.read(readBuffer);
                printBuffer(readBuffer);
                
                
                if((readBuffer[0] == 0x73) && (readBuffer[1] == 0x33) && (readBuffer[2] == 0x00)) 
                    success = true;
                // The termination reply is only logged. Once the handshake echo arrived, the
                // method returns true whenever no step throws.
                writer.write(termination);
                readBuffer = new byte[3];
                readResponse.read(readBuffer);
                for(int r = 0; r < 3; r++) {
                    NLog.d("Read: " + Integer.toHexString(readBuffer[r]));
                }    
                writer.flush();
                NLog.d("Complete. Disconnecting controller from Android");
                bts.close();
                return true;
            } else {
                NLog.d("Did not receive ok response from controller");
                return false;                
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The socket is closed on every path, also when no reply comes or a step throws.
            try {
                bts.close();
            } catch (Exception e) {
            }
        }
    }
    
    
    /**
     * Builds one string of hex bytes and logs it in a single call. Type 0 prints all bytes on one
     * line. Types 1 and 2 add line breaks at fixed positions to lay the packets out.
     * Integer.toHexString sign-extends bytes, so a byte of 0x80 prints as ffffff80.
     */
    private static void printBuffer(byte[] packetData, int type) {        
        String out = "";
        if(type == 0) {
            for (byte b : packetData) {
                out += Integer.toHexString(b) + " ";                    
            }
        } else if (type == 1){
            int printedPerLine = 2;
            for(int i = 0; i < packetData.length; i++) {
                out += Integer.toHexString(packetData[i]) + " ";
                // Type 1 breaks after the 4th, 17th and 30th bytes. The counter starts at 2, so
                // within indexes 31 to 67 breaks follow indexes 34, 39 and every fifth index up to
                // 64.
                if(i + 1 == 4) { out += "\n"; } else if ((i + 1 == 17) || (i + 1 == 30)) { 
                    out += "\n";
                } else if (i > 30 && i <= 67) {
                    if(printedPerLine++ % 5 == 0) 
                        out += "\n";                    
                }
            }
        } else if (type == 2) {
            for(int i = 0; i < packetData.length; i++) {
                out += Integer.toHexString(packetData[i]) + " ";
                    // Type 2 breaks after indexes 3 and 5. After that it breaks after each index
                    // above 5 that is a multiple of 5: 10, 15, 20 and onward.
                    if( i + 1== 4) {
                        out += "\n";                        
                    }
                    if( i + 1 == 6) {
                        out += "\n";
                    }
                    if(i > 5) {
                        if(i % 5 == 0) {
                            out += "\n";                             
                        }
                    }
                }                
            }
        
        NLog.d(out);
    }
    
    public static void printBuffer(byte[] packetData) {
        printBuffer(packetData, 0);
    }

    /**
     * Returns false and prints the error if the socket cannot be built. In that case
     * interruptSocket is left unchanged.
     */
    public static boolean initInterruptSocket(BluetoothDevice btd){
        try {
            interruptSocket = createInsecureL2capSocket(HIDP_INTERRUPT_CHANNEL, btd);                
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static BluetoothSocket createInsecureL2capSocket(int port, BluetoothDevice btd) throws Exception {
        if (_socketConstructor == null) {
            throw
                new NoSuchMethodException("new BluetoothSocket");
        }
        try {
            
            // TYPE_L2CAP is read through reflection from BluetoothSocket's own field, not
            // hard-coded here.
            Field type_field = BluetoothSocket.class.getDeclaredField("TYPE_L2CAP");
            type_field.setAccessible(true);
            int type = type_field.getInt(null);


            // The arguments follow the looked-up signature: the type, -1, two false flags, the
            // device, the port and a null ParcelUuid.
            return (BluetoothSocket) _socketConstructor.
                newInstance(type, -1, false, false, btd, port, null);
        } catch(InvocationTargetException tex) {
            // Unwraps InvocationTargetException so callers see the constructor's own exception.
            // The wrapper is rethrown only when the cause is not an Exception.
            if ( tex.getCause() instanceof Exception) {
                throw
                    (Exception)tex.getCause();
            }
            else {
                throw
                    tex;
            }
        }
    }

    /**
     * Any lookup failure, including a missing signature, yields null instead of throwing.
     * setAccessible lets the hidden constructor be invoked.
     */
    public static Constructor<?> getConstructor(Class<?> clsClass, Class<?>[] parameterType) {
        Constructor<?> constructor = null; 
        
        try {
            constructor = clsClass.getDeclaredConstructor(parameterType);
            if(!constructor.isAccessible()) constructor.setAccessible(true);  
        } catch (Exception e) {            
            constructor = null;
        }
        return constructor;
    }

    
}
