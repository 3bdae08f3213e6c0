/*
 * Stand-in for the Nyko PlayPad gamepad, a device that can't be had here. A small model of the
 * pad that the Bluetooth shadows beside it (PadBluetoothAdapter, PadBluetoothDevice,
 * PadBluetoothSocket) put within the app's reach: it can be discovered, bonded and connected to,
 * and each connection carries one message per read or write, as the pad's L2CAP/RFCOMM packets
 * do. It speaks the pad's protocol: 11-byte HID input reports (0xA1 ...) on each press or
 * release and at least every second; 73 13 is answered 73 13 <version>, each 73 33 packet
 * (reprogram packet or 64-byte firmware block) 73 33 00, and 73 23 with 73 23 00. While a
 * connection is in a command exchange (73 13 up to 73 23) it sends no reports. What it is sent
 * is kept for a test to read.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PlayPad {

    /** The pad's buttons: where each sits in the input report. */
    public enum Button {
        A(9, 0x01), B(9, 0x02), X(9, 0x08), Y(9, 0x10), L1(9, 0x40), R1(9, 0x80),
        START(10, 0x08), L3(10, 0x20), R3(10, 0x40), R2(7, 0xFF), L2(8, 0xFF),
        DPAD_UP(2, 0), DPAD_RIGHT(2, 2), DPAD_DOWN(2, 4), DPAD_LEFT(2, 6),
        LEFT_STICK_LEFT(3, 0x00), LEFT_STICK_RIGHT(3, 0xFF), LEFT_STICK_UP(4, 0x00), LEFT_STICK_DOWN(4, 0xFF),
        RIGHT_STICK_LEFT(5, 0x00), RIGHT_STICK_RIGHT(5, 0xFF), RIGHT_STICK_UP(6, 0x00), RIGHT_STICK_DOWN(6, 0xFF),
        SELECT(-1, 0x20), HOME(-1, 0x10);

        final int index;
        final int value;

        Button(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    private static final List<PlayPad> pads = new CopyOnWriteArrayList<>();

    public final String address;
    public final String name;
    public volatile boolean bonded;
    /** A pad that refuses connections, as one that is off or out of range. */
    public volatile boolean refusing;
    /** Commands answered before the pad drops the connection (it stops acknowledging). */
    public volatile int acknowledgements = Integer.MAX_VALUE;
    /** False for a pad that goes silent: it sends no more reports but keeps its connections. */
    public volatile boolean reporting = true;
    /** The version byte of the handshake reply; 0x65 is firmware "101". */
    public volatile int version = 0x65;

    private final byte[] report = {(byte) 0xA1, 0x02, 0x08, 0x7F, 0x7F, 0x7F, 0x7F, 0, 0, 0, 0};
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<byte[]> packets = new CopyOnWriteArrayList<>();
    private final byte[] flash = new byte[32768];

    private PlayPad(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** A pad within Bluetooth range. */
    public static PlayPad add(String address, String name) {
        PlayPad pad = new PlayPad(address, name);
        pads.add(pad);
        return pad;
    }

    /** The PlayPad Pro of the examples: 9C:54:1C:90:00:01. */
    public static PlayPad pro() {
        return add("9C:54:1C:90:00:01", "NYKO PLAYPAD PRO");
    }

    public static PlayPad find(String address) {
        for (PlayPad pad : pads) {
            if (pad.address.equals(address)) {
                return pad;
            }
        }
        return null;
    }

    public static List<PlayPad> all() {
        return pads;
    }

    /** Turns every pad off and takes it away. */
    public static void reset() {
        for (PlayPad pad : pads) {
            pad.silence();
        }
        pads.clear();
    }

    public synchronized void press(Button button) {
        set(button, true);
    }

    public synchronized void release(Button button) {
        set(button, false);
    }

    private void set(Button button, boolean down) {
        if (button.index < 0) {
            send(new byte[] {(byte) 0xA1, 0x01, 0x00, (byte) (down ? button.value : 0), 0, 0, 0, 0, 0, 0, 0});
            return;
        }
        if (button.index == 2) {
            report[2] = (byte) (down ? button.value : 8);
        } else if (button.index <= 6) {
            report[button.index] = (byte) (down ? button.value : 0x7F);
        } else if (button.index <= 8) {
            report[button.index] = (byte) (down ? button.value : 0);
        } else {
            report[button.index] = (byte) (down ? report[button.index] | button.value : report[button.index] & ~button.value);
        }
        send(report.clone());
    }

    /** Every 73 33 packet received, in order: reprogram packets and firmware blocks. */
    public List<byte[]> packets() {
        return packets;
    }

    /** The image that the firmware blocks wrote, by their addresses. */
    public byte[] flash() {
        return flash.clone();
    }

    /** Closes every connection, as the pad does when it goes off. */
    public void silence() {
        for (Link link : links) {
            link.close();
        }
    }

    private void send(byte[] message) {
        for (Link link : links) {
            if (!link.commanding && reporting) {
                link.toApp.add(message);
            }
        }
    }

    /** A connection to the pad; fails if the pad refuses. */
    Link connect() throws IOException {
        if (refusing) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        Link link = new Link();
        links.add(link);
        link.keepAlive.start();
        return link;
    }

    /** One connection: the app's two streams and the pad's side of them. */
    class Link {
        final BlockingQueue<byte[]> toApp = new LinkedBlockingQueue<>();
        volatile boolean commanding;
        volatile boolean closed;

        final Thread keepAlive = new Thread("PlayPad reports") {
            public void run() {
                while (!closed) {
                    synchronized (PlayPad.this) {
                        if (!commanding && reporting) {
                            toApp.add(report.clone());
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };

        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                read(one, 0, 1);
                return one[0] & 0xFF;
            }

            /**
             * One message per read; what does not fit is lost, as with a packet socket. A closed
             * connection throws, as Android's Bluetooth streams do.
             */
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                byte[] message;
                try {
                    // Even a zero-length read waits for and consumes a whole message, then returns
                    // 0, whereas java.io.InputStream's contract has such a read return 0 at once
                    // without reading.
                    message = toApp.take();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (message.length == 0) {
                    toApp.add(message);
                    throw new IOException("bt socket closed, read return: -1");
                }
                int n = Math.min(length, message.length);
                System.arraycopy(message, 0, buffer, offset, n);
                return n;
            }
        };

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                if (closed) {
                    throw new IOException("Broken pipe");
                }
                receive(Arrays.copyOfRange(buffer, offset, offset + length));
            }
        };

        private void receive(byte[] command) {
            if (command.length < 2 || command[0] != 0x73) {
                return;
            }
            if (acknowledgements-- <= 0) {
                close();
                return;
            }
            byte kind = command[1];
            if (kind == 0x13) {
                commanding = true;
                toApp.add(new byte[] {0x73, 0x13, (byte) version});
            } else if (kind == 0x33) {
                packets.add(command);
                int address = ((command[2] & 0xFF) << 8) | (command[3] & 0xFF);
                if (command.length == 68 && address + 64 <= flash.length) {
                    System.arraycopy(command, 4, flash, address, 64);
                }
                toApp.add(new byte[] {0x73, 0x33, 0x00});
            } else if (kind == 0x23) {
                toApp.add(new byte[] {0x73, 0x23, 0x00});
                commanding = false;
            }
        }

        void close() {
            if (!closed) {
                closed = true;
                links.remove(this);
                keepAlive.interrupt();
                toApp.add(new byte[0]);
            }
        }
    }
}
