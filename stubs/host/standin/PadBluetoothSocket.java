/*
 * Part of the PlayPad stand-in (see PlayPad): a socket to a pad connects to the pad's model and
 * carries its messages; a socket to any other device is refused.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(BluetoothSocket.class)
public class PadBluetoothSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket socket;

    private PlayPad.Link link;

    @Implementation
    protected void connect() throws IOException {
        BluetoothDevice device = ReflectionHelpers.getField(socket, "mDevice");
        PlayPad pad = device == null ? null : PlayPad.find(device.getAddress());
        if (pad == null) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        link = pad.connect();
    }

    @Implementation
    protected InputStream getInputStream() {
        // Reads here give one whole pad message each, unlike a real RFCOMM socket, whose input is
        // a plain byte stream.
        return link != null ? link.input : super.getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return link != null ? link.output : super.getOutputStream();
    }

    @Implementation
    protected boolean isConnected() {
        return link != null && !link.closed;
    }

    @Implementation
    protected void close() throws IOException {
        if (link != null) {
            link.close();
        }
        super.close();
    }
}
