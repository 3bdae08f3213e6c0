/*
 * Drives the SDK's static Nyko calls end to end under Robolectric against one PlayPad model in
 * Bluetooth range, whose Bluetooth shadows carry the SDK's discovery, bonding and socket traffic.
 * Before each test, bindAndConnect starts the service through Host, registers callbacks that
 * append to the recording lists, binds an activity and connects, so every test begins with a pad
 * that has reached state 1003 and reported its type. Tests then act through Nyko or on the pad's
 * fields. They assert on the recorded states, progress, key events and errors, or on the packets
 * and flash image the pad kept. Host.stop runs after each test.
 */
package com.xtremelabs.nyko.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.xtremelabs.nyko.Host;
import com.xtremelabs.nyko.sdk.callbacks.NykoErrorCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoKeyEventCallback;
import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.common.Constants.ControllerType;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.reprogram.AnalogComponent;
import com.xtremelabs.nyko.sdk.reprogram.ButtonComponent;
import com.xtremelabs.nyko.sdk.reprogram.ControllerComponent;
import com.xtremelabs.nyko.sdk.service.NykoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlayPad;

/** The SDK's jobs through its public calls, against the stand-in pad. */
@RunWith(RobolectricTestRunner.class)
public class PadSdkTest {

    /**
     * These lists are written by the SDK callbacks and read by the test's polling conditions;
     * copy-on-write lets a condition iterate a list while a callback on another thread appends to
     * it, without ConcurrentModificationException.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * Holds both the ProgressState values of the connect progress callback and the firmware
     * progress values, which the upgrade test expects to end at 100, hence the element type
     * Object.
     */
    private final List<Object> progress = new CopyOnWriteArrayList<>();
    private final List<Integer> playpads = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private NykoService service;
    private PlayPad pad;

    /**
     * Logs only key-up and key-down, as who + keyCode + " up" or " down", and ignores the other
     * two callbacks; the prefix tells callbacks apart, so for one press of A the any-button
     * callback (empty prefix) logs "<A> down" while the A-only one logs "A only <A> down".
     */
    private static NykoKeyEventCallback record(final List<String> events, final String who) {
        return new NykoKeyEventCallback() {
            public void onKeyPressed(int keyCode, NykoKeyEvent event) {
            }

            public void onKeyUp(int keyCode, NykoKeyEvent event) {
                events.add(who + keyCode + " up");
            }

            public void onKeyDown(int keyCode, NykoKeyEvent event) {
                events.add(who + keyCode + " down");
            }

            public void onKeyEvent(int keyCode, NykoKeyEvent event) {
            }
        };
    }

    @Before
    public void bindAndConnect() throws Exception {
        // The service instance is kept so bindAndConnect can compare its binder and a test can
        // raise errors on it directly.
        service = Host.start(RuntimeEnvironment.getApplication());
        pad = PlayPad.pro();
        // All callbacks are set before binding and connecting, so the first states and progress
        // steps of the connect are recorded too.
        Nyko.setAnyGamepadConnectionStateCallback(states::add);
        Nyko.setProgressCallback((success, state) -> progress.add(state));
        Nyko.setFirmwareProgressCallback(progress::add);
        Nyko.setNykoPlaypadConnectedCallback(playpads::add);
        Nyko.setAnyButtonActionCallback(record(events, ""));
        Nyko.setAnyErrorCallback((code, message) -> errors.add("any " + code + " " + message));
        Activity client = Robolectric.buildActivity(Activity.class).setup().get();
        Nyko.bindToNykoService(client);
        // Binding counts as done only when the SDK holds the same binder object (==) that the
        // service returns from onBind.
        assertTrue(Host.until(() -> Nyko.getServiceInterface() == service.onBind(null)));

        Nyko.connect();
        // Both conditions are waited for, so every test starts on a connected pad whose type has
        // already been reported.
        assertTrue(Host.until(() -> states.contains(1003) && !playpads.isEmpty()));
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    @Test
    public void connectFindsPairsAndStartsThePad() throws Exception {
        assertEquals(Arrays.asList(1000, 1002, 1003), Host.subsequence(states, 1000, 1002, 1003));
        // The LinkedHashSet drops repeats but keeps first-seen order, so each step must appear and
        // first appear in this order, while a step reported several times still passes.
        assertEquals(Arrays.asList(ProgressState.START, ProgressState.START_BLUETOOTH_DISCOVERY,
                ProgressState.SCAN_FOR_DEVICES, ProgressState.PAIRING_DEVICE, ProgressState.START_DRIVER,
                ProgressState.FINISH), new ArrayList<>(new java.util.LinkedHashSet<>(progress)));
        assertEquals(Arrays.asList(ControllerType.NYKO_PLAYPAD_PRO_ONE.toInt()), playpads);
        assertTrue(Nyko.isConnected());
        assertEquals(ControllerType.NYKO_PLAYPAD_PRO_ONE.toInt(), Nyko.getConnectedControllerType());
        // A pad made by PlayPad.pro() starts unbonded and only createBond in PadBluetoothDevice
        // sets bonded, so this shows the connect bonded the pad.
        assertTrue(pad.bonded);
    }

    @Test
    public void pressesOnThePadReachTheCallbacks() throws Exception {
        Nyko.setButtonActionCallback(NykoKeyEvent.NYKO_BUTTON_A, -1, record(events, "A only "));
        // Waiting and then clearing drops whatever was logged before the presses, so only events
        // from the four calls below count.
        Host.run(500);
        events.clear();
        // Each call sends the pad's whole report: A sets bit 0x01 of byte 9 and its release clears
        // it, DPAD_LEFT puts 6 in byte 2 in place of its resting 8, and LEFT_STICK_UP moves byte 4
        // from 0x7F to 0x00.
        pad.press(PlayPad.Button.A);
        pad.release(PlayPad.Button.A);
        pad.press(PlayPad.Button.DPAD_LEFT);
        pad.press(PlayPad.Button.LEFT_STICK_UP);
        int a = NykoKeyEvent.NYKO_BUTTON_A;
        // containsAll only checks presence: both the any-button and the A-only callbacks must see
        // A go down and up, and the any-button one must also see the d-pad and left-stick presses;
        // order is checked below.
        assertTrue(events.toString(), Host.until(() -> events.containsAll(Arrays.asList(a + " down", a + " up",
                "A only " + a + " down", "A only " + a + " up", NykoKeyEvent.NYKO_BUTTON_DPAD_LEFT + " down",
                NykoKeyEvent.NYKO_BUTTON_LANALOG_UP + " down"))));
        // indexOf finds the first entries, so the any-button callback must log A's down before its
        // up.
        assertTrue(events.indexOf(a + " down") < events.indexOf(a + " up"));
    }

    @Test
    public void aPadThatGoesSilentIsDisconnected() throws Exception {
        // With reporting off, the pad's send and keep-alive thread add no reports, but its links
        // stay open, so the SDK sees only silence; it must then reach 1004 and give error 45 to
        // the any-error callback.
        pad.reporting = false;
        assertTrue(states + " " + errors, Host.until(() -> states.contains(1004) && errors.stream().anyMatch(e -> e.startsWith("any 45"))));
        assertFalse(Nyko.isConnected());
    }

    /** The thread that the driver's reads run on. */
    private static Thread readWorker() {
        // Scans the stack of every live thread and returns the first one running a frame of a
        // class whose name ends in NykoHidGamepadDriver$ReadTask, or null if no thread is in that
        // code right now.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("NykoHidGamepadDriver$ReadTask")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void disconnectEndsTheConnection() throws Exception {
        // The thread is taken before disconnecting, since once its read has ended it can no longer
        // be found by its stack.
        assertTrue(Host.until(() -> readWorker() != null));
        Thread worker = readWorker();
        assertTrue(Nyko.disconnect());
        assertTrue(Host.until(() -> states.contains(1004)));
        assertFalse(Nyko.isConnected());
        Host.run(1500); // the driver's read sees its socket close
        // Closing the link queues an empty message that makes the pending read throw; that late
        // failure must not give a second 1004 or any error.
        assertEquals(1, Collections.frequency(states, 1004));
        assertEquals(new ArrayList<String>(), errors);
        assertTrue(Host.until(() -> !worker.isAlive())); // the driver's read thread ends with it
    }

    @Test
    public void aRefusedConnectCanBeTriedAgain() throws Exception {
        assertTrue(Nyko.disconnect());
        assertTrue(Host.until(() -> states.contains(1004)));
        pad.refusing = true; // off, or out of range
        // Clearing here means the 1004 waited for below comes from the refused attempt, not from
        // the disconnect; with refusing set, PlayPad.connect throws and the socket's connect
        // fails.
        states.clear();
        Nyko.connect();
        // The trailing space in "any 2 " keeps codes such as 20 or 21 from matching.
        assertTrue(Host.until(() -> states.contains(1004) && errors.stream().anyMatch(e -> e.startsWith("any 2 "))));
        pad.refusing = false;
        // Clearing again and connecting with the pad back shows that a refused connect leaves the
        // SDK able to reach 1003 once more.
        states.clear();
        Nyko.connect();
        assertTrue(Host.until(() -> states.contains(1003)));
    }

    @Test
    public void reprogramSendsTheMappingToThePad() throws Exception {
        // reprogram is given a component for every ComponentButtonId except NONE, AnalogComponent
        // for the two sticks and ButtonComponent for the rest; A, B and X are then remapped to a
        // keyboard key, a mouse button and a gamepad button.
        HashMap<ComponentButtonId, ControllerComponent> map = new HashMap<>();
        for (ComponentButtonId id : ComponentButtonId.values()) {
            if (id == ComponentButtonId.LEFT_ANALOG || id == ComponentButtonId.RIGHT_ANALOG) {
                map.put(id, new AnalogComponent(id));
            } else if (id != ComponentButtonId.NONE) {
                map.put(id, new ButtonComponent(id));
            }
        }
        ButtonComponent a = (ButtonComponent) map.get(ComponentButtonId.A);
        a.setComponentType(ButtonComponent.TYPE_KEYBOARD);
        a.setKeyboardValue(new byte[] {0, 0, 0x04});
        ButtonComponent b = (ButtonComponent) map.get(ComponentButtonId.B);
        b.setComponentType(ButtonComponent.TYPE_MOUSE_BUTTON);
        b.setMouseButton(ButtonComponent.MOUSE_RIGHT);
        ButtonComponent x = (ButtonComponent) map.get(ComponentButtonId.X);
        x.setComponentType(ButtonComponent.TYPE_GAMEPAD_BUTTON);
        x.setGamepadValue(new byte[] {0x08, 0});

        assertTrue(Nyko.reprogram(map));
        // packets() keeps only 73 33 packets, so these are the first two reprogram packets sent,
        // in order.
        byte[] first = pad.packets().get(0);
        byte[] second = pad.packets().get(1);
        assertEquals(68, first.length);
        assertEquals(70, second.length);
        // The first packet's bytes 2 and 3 read as address 0x3F00 (16128); being 68 bytes long
        // with 16128 + 64 within 32768, it also has its payload copied into the pad's flash.
        assertArrayEquals(new byte[] {0x73, 0x33, 0x3F, 0x00}, Arrays.copyOf(first, 4));
        // The 08 00 at offsets 56 and 57 matches X's gamepad value, as the 00 00 04 at offsets 17
        // to 19 of the second packet matches A's keyboard value.
        assertArrayEquals(new byte[] {0x0B, 0x08, 0}, Arrays.copyOfRange(first, 55, 58));
        assertArrayEquals(new byte[] {0x03, 0x01}, Arrays.copyOfRange(second, 11, 13));
        assertArrayEquals(new byte[] {0x05, 0, 0, 0x04}, Arrays.copyOfRange(second, 16, 20));
        // The pad connection is expected to end (1004) after reprogramming.
        assertTrue(Host.until(() -> states.contains(1004)));
    }

    @Test
    public void firmwareVersionAndPing() throws Exception {
        // PlayPad answers 73 13 with its version byte 0x65, and the SDK gives it as a decimal
        // string: 0x65 = 101.
        assertEquals("101", Nyko.getFirmwareVersion());
        // packets() records only 73 33 packets, so an unchanged count shows the ping sent no such
        // packet, not that it sent nothing.
        int before = pad.packets().size();
        Nyko.pingController();
        assertEquals(before, pad.packets().size());
        assertTrue(Nyko.isConnected());
    }

    @Test
    public void firmwareUpgradeFlashesTheImageForThePad() throws Exception {
        Nyko.upgradeFirmware();
        // 1005 is the state waited for as the upgrade's end; the failing-upgrade test waits for
        // 1006 instead.
        assertTrue(Host.until(() -> states.contains(1005)));
        byte[] image = new byte[32768];
        // The expected image is the app's raw firmware_3_2_pppro resource, read into a buffer the
        // size of the pad's 32768-byte flash.
        RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.firmware_3_2_pppro).read(image);
        byte[] flashed = pad.flash();
        // Checks each 64-byte block at its address; flash starts zeroed, so the blocks at 0x7EC0
        // and 0x3EC0 are expected to stay unwritten while every other block must equal the image.
        for (int address = 0; address < image.length; address += 64) {
            byte[] expected = address == 0x7EC0 || address == 0x3EC0 ? new byte[64]
                    : Arrays.copyOfRange(image, address, address + 64);
            assertArrayEquals("block at " + Integer.toHexString(address), expected, Arrays.copyOfRange(flashed, address, address + 64));
        }
        // The first block sent carries address bytes 0x40 0x00, so (0x40 << 8) | 0x00 = 0x4000:
        // the upgrade starts halfway into the 32768-byte image.
        assertEquals(0x4000, ((pad.packets().get(0)[2] & 0xFF) << 8) | (pad.packets().get(0)[3] & 0xFF));
        // The last firmware progress value must be 100, compared as an Integer.
        assertEquals(100, progress.get(progress.size() - 1));
    }

    @Test
    public void firmwareUpgradeFailsWhenThePadStopsAcknowledging() throws Exception {
        // receive counts down once per 73 command from here: after 20 answered, the 21st finds 0
        // and closes the link, so the upgrade fails and 1006 is expected.
        pad.acknowledgements = 20;
        Nyko.upgradeFirmware();
        assertTrue(Host.until(() -> states.contains(1006)));
    }

    @Test
    public void screenLockHoldsAndReleasesTheWakeLock() throws Exception {
        // As the asserts show, false holds the lock and true releases it; two holds then one
        // release must leave it free, so holds don't stack.
        Nyko.getServiceInterface().turnOnScreenLock(false);
        Nyko.getServiceInterface().turnOnScreenLock(false); // asked twice, released once
        // Robolectric's ShadowPowerManager hands back the most recently created wake lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Nyko.getServiceInterface().turnOnScreenLock(true);
        assertFalse(lock.isHeld());
        Nyko.getServiceInterface().turnOnScreenLock(false);
        Host.stop(); // the service ends while the lock is held
        // Ending the service must release a lock it still holds.
        assertFalse(lock.isHeld());
    }

    @Test
    public void anErrorReachesItsCallbackAndTheAnyErrorCallback() throws Exception {
        Nyko.setErrorCallback(2, (code, message) -> errors.add("specific " + code + " " + message));
        // Raised on the service directly, error 2 must reach both the callback registered for code
        // 2 and the any-error callback.
        service.notifyError(2, "Bluetooth failed");
        assertTrue(Host.until(() -> errors.containsAll(Arrays.asList("specific 2 Bluetooth failed", "any 2 Bluetooth failed"))));
    }
}
