/*
 * Drives the app's Bluetooth flows end to end under Robolectric against PlayPad pads. It covers
 * the selector's sync button and its diagnoses, the HID-mode reminder, and reprogramming a pad
 * from a saved profile or a reprogram request. It also covers the validation errors that stop a
 * reprogram and a firmware flash from the web server. Each test runs between Host.start, which
 * resets the app's statics and binds NykoService, and Host.stop. In between, tests set pads up
 * through public fields, drive the UI, then let Host pump the main looper until the expected
 * dialog or view state appears.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.xtremelabs.nyko.listeners.ControllerActivityButtonListener;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.views.NykoQuadrantButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import standin.PlayPad;
import standin.WebServer;

/** The app's own Bluetooth jobs against the stand-in pad: sync, probe, reprogram, flash. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must come before building any activity, because it resets the app's statics and
        // registers the service binder that the activities bind to.
        Host.start(app);
    }

    @After
    public void stop() throws Exception {
        // Destroys the service and clears pads and the web server, so nothing carries into the
        // next test.
        Host.stop();
    }


    private static String title() {
        // Title of the newest alert dialog as a string; most assertions identify a dialog by it.
        return String.valueOf(shadowOf(Host.latest()).getTitle());
    }

    /** The selector, resumed again so that it probes the pads as they are now. */
    private static void probe(ActivityController<HIDGameSelectorActivity> selector) throws Exception {
        // Pausing and then resuming makes the selector probe again. The 500 ms of looper time lets
        // that probe finish before the caller asserts.
        selector.pause().resume();
        Host.run(500);
    }

    private static boolean syncEnabled(ActivityController<HIDGameSelectorActivity> selector) {
        // Sync is enabled while no pad is connected and disabled once one is, so tests poll this
        // to follow the connection state.
        return selector.get().findViewById(R.id.hidgame_btn_sync).isEnabled();
    }

    @Test
    public void syncButtonTellsWhatIsWrongWithThePad() throws Exception {
        ActivityController<HIDGameSelectorActivity> selector =
                Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        // Gives the first probe time to run while no pad is bonded.
        Host.run(500);
        View sync = selector.get().findViewById(R.id.hidgame_btn_sync);
        sync.performClick();
        Host.idle();
        // With nothing bonded, the sync button reports no connection. The dialog's positive button
        // then leads to the system Bluetooth settings.
        assertEquals("Bluetooth connection cannot be detected.", title());
        assertEquals("Cancel", Host.latest().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Host.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        PlayPad.pro().bonded = true;
        // Two bonded PlayPad pads make the diagnosis ambiguous.
        PlayPad.add("9C:54:1C:90:00:02", "NYKO PLAYPAD PRO").bonded = true;
        probe(selector);
        sync.performClick();
        Host.idle();
        assertEquals("Multiple controllers detected.", title());

        PlayPad.reset();
        PlayPad pad = PlayPad.pro();
        pad.bonded = true;
        // A bonded pad that refuses the connection yields the paired dialog and leaves sync
        // enabled, because no connection was made.
        pad.refusing = true;
        probe(selector);
        sync.performClick();
        Host.idle();
        assertEquals("Controller is Paired", title());
        assertTrue(sync.isEnabled());

        pad.refusing = false;
        // Once the pad accepts, the probe connects and sync disables. The test uses until because
        // the connection completes on background threads.
        probe(selector);
        assertTrue(Host.until(() -> !syncEnabled(selector)));
    }

    @Test
    public void probeAndBluetoothBroadcastsSetTheSyncButton() throws Exception {
        PlayPad.pro().bonded = true;
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // The extra bonded device must not disturb the probe, which still finds the PlayPad and
        // disables sync.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55"))); // a headset with no name
        ActivityController<HIDGameSelectorActivity> selector =
                Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        assertTrue(Host.until(() -> !syncEnabled(selector)));
        BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PlayPad.pro().address);
        // ACL broadcasts for the pad's address flip the button without another probe: disconnect
        // enables it and connect disables it again.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(Host.until(() -> syncEnabled(selector)));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(Host.until(() -> !syncEnabled(selector)));

        // the HID-mode reminder shows on each resume until "don't show again" is ticked
        Host.clearDialogs();
        // Dialogs were cleared just before, so latest() can only return the reminder raised by
        // this probe.
        probe(selector);
        assertEquals("Please make sure to set your controller to HID/Gamepad mode.", title());
        ((CheckBox) Host.latest().findViewById(R.id.hid_popup_checkbox)).setChecked(true);
        Host.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Host.clearDialogs();
        probe(selector);
        // With the box ticked the next probe shows nothing, so latest() stays null after the
        // clear.
        assertEquals(null, Host.latest() == null ? null : title());
    }

    /** The mapping screen of a new profile, from the selector's Profiles tab. */
    private static ControllerActivity newProfile() throws Exception {
        HIDGameSelectorActivity selector = Robolectric.buildActivity(HIDGameSelectorActivity.class).setup().get();
        // Lets the selector's first probe run before the tabs are used.
        Host.run(300);
        selector.findViewById(R.id.hid_game_profiles).performClick();
        Host.idle();
        selector.findViewById(R.id.hid_game_addprofile).performClick();
        Host.idle();
        Intent next = shadowOf(selector).getNextStartedActivity();
        // The add-profile click starts ControllerActivity by intent. That intent is replayed into
        // a new controller, so the mapping screen gets the same extras.
        ControllerActivity mapping = Robolectric.buildActivity(ControllerActivity.class, next).setup().get();
        Host.run(300);
        return mapping;
    }

    @Test
    public void savingAProfileReprogramsThePad() throws Exception {
        PlayPad pad = PlayPad.pro();
        pad.bonded = true;
        ControllerActivity mapping = newProfile();
        View root = mapping.findViewById(R.id.buttonMapLayout);
        Host.quadrantButton(root, 0xBE41).setTextAndSave("a");          // A: keyboard key a
        Host.quadrantButton(root, 0xB54A).setTextAndSave("R. Click");   // B: right mouse button
        Host.quadrantButton(root, 0xB748).setTextAndSave("Btn Y");      // X: gamepad button Y
        ((EditText) mapping.findViewById(R.id.newProfileName)).setText("Racing");
        // Saving a named profile while a pad is bonded asks whether to reprogram, and the positive
        // button starts it.
        mapping.findViewById(R.id.save).performClick();
        Host.idle();
        assertTrue(shadowOf(Host.latest()).getMessage().toString().contains("Would you like to reprogram?"));
        Host.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Reprogramming runs off the main thread, so the test waits for the success dialog before
        // reading what the pad received.
        assertTrue(Host.until(() -> "Reprogrammed".equals(title())));
        // The pad recorded two packets. These fixed byte ranges of each must hold exactly the
        // expected values for the three mappings set above.
        byte[] first = pad.packets().get(0);
        byte[] second = pad.packets().get(1);
        assertArrayEquals(new byte[] {0x0B, 0x10, 0}, Arrays.copyOfRange(first, 55, 58));
        assertArrayEquals(new byte[] {0x03, 0x01}, Arrays.copyOfRange(second, 11, 13));
        assertArrayEquals(new byte[] {0x05, 0, 0, 0x04}, Arrays.copyOfRange(second, 16, 20));
    }

    @Test
    public void aReprogramRequestReprogramsTheConnectedPad() throws Exception {
        PlayPad pad = PlayPad.pro();
        pad.bonded = true;
        // Creates the current profile that the request then reprograms; the returned mapping
        // screen is not needed.
        newProfile();
        Nyko.connect();
        // The SDK connection is asynchronous, so the test waits for it before asking for a
        // reprogram.
        assertTrue(Host.until(() -> Nyko.isConnected()));
        ControllerActivityButtonListener listener = new ControllerActivityButtonListener();
        listener.handleReprogram();
        assertTrue(Host.until(() -> Host.latest() != null && "Reprogrammed".equals(title())));
        // Exactly two packets reach the pad for one reprogram request.
        assertEquals(2, pad.packets().size());
    }

    private static String reprogramError(NykoProfile profile) throws Exception {
        // Makes the given profile current, clears old dialogs so an earlier Error dialog cannot
        // satisfy the wait, then returns the new error's message.
        ProfileManager.get().setCurrentProfile(profile);
        Host.clearDialogs();
        new ControllerActivityButtonListener().reprogramController();
        assertTrue(Host.until(() -> Host.latest() != null && "Error".equals(title())));
        return shadowOf(Host.latest()).getMessage().toString();
    }

    @Test
    public void reprogramErrorsShowTheirDialogs() throws Exception {
        PlayPad pad = PlayPad.pro();
        pad.bonded = true;
        ControllerActivity mapping = newProfile();
        NykoProfile profile = ProfileManager.get().getCurrentProfile();

        // 0x64 is 100, so the unsupported-version message reads v100.
        pad.version = 0x64;
        assertEquals(app.getString(R.string.dialog_reprogramInvalidVersion, "v100"), reprogramError(profile));
        // 0x65 is not rejected as a version, but with acknowledgements at 0 the version-not-found
        // error follows.
        pad.version = 0x65;
        pad.acknowledgements = 0;
        assertEquals(app.getString(R.string.dialog_reprogramVersionNotFound), reprogramError(profile));
        // Restores unlimited acknowledgements for the remaining checks.
        pad.acknowledgements = Integer.MAX_VALUE;

        View root = mapping.findViewById(R.id.buttonMapLayout);
        Host.quadrantButton(root, 0xBE41).setTextAndSave("Center");
        // A key name that reprogramming rejects appears in the message.
        assertEquals(app.getString(R.string.dialog_reprogramInvalidKey, "Center"), reprogramError(profile));
        Host.quadrantButton(root, 0xBE41).setTextAndSave("Swipe L");
        assertEquals(app.getString(R.string.dialog_buttonTouchMappingNotCompatible), reprogramError(profile));
        // Iterates over a copy of the key set so that setKeyCode can change the mappings inside
        // the loop. Every mapping except these two codes is set to 0.
        for (Integer code : profile.getMappings().keySet().toArray(new Integer[0])) {
            if (code != 0xBE41 && code != 0xFE01) {
                profile.setKeyCode(code, 0);
            }
        }
        assertEquals(app.getString(R.string.dialog_touchNotSupported), reprogramError(profile));
        // None of these errors sends anything: each check stops the reprogram before the first
        // packet.
        assertTrue(pad.packets().isEmpty());
    }

    @Test
    public void updateFirmwareFlashesThePad() throws Exception {
        // Serves the firmware manifest and image that the update downloads.
        WebServer.start();
        PlayPad pad = PlayPad.pro();
        pad.bonded = true;
        HIDGameSelectorActivity selector = Robolectric.buildActivity(HIDGameSelectorActivity.class).setup().get();
        // Waits for the connection, shown by sync disabling, before asking for the update.
        assertTrue(Host.until(() -> !selector.findViewById(R.id.hidgame_btn_sync).isEnabled()));
        ((Spinner) selector.findViewById(R.id.hid_helpspinner)).setSelection(3); // Update Firmware
        assertTrue(Host.until(() -> Host.latest() != null && "Update Firmware".equals(title())));
        Host.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Android
        // The flash reports success through the Firmware updated dialog.
        assertTrue(Host.until(() -> "Firmware updated".equals(title())));
        byte[] image = Files.readAllBytes(new File("stubs/web/firmware/playpad_pro.bin").toPath());
        byte[] flashed = pad.flash();
        // Compares the flash to the image in 64-byte blocks. The blocks at 0x3EC0 and 0x7EC0 must
        // be all zero, and every other block must equal the image.
        for (int address = 0; address < image.length; address += 64) {
            byte[] expected = address == 0x7EC0 || address == 0x3EC0 ? new byte[64] : Arrays.copyOfRange(image, address, address + 64);
            assertArrayEquals(expected, Arrays.copyOfRange(flashed, address, address + 64));
        }
        // The exact number of packets the pad received over the whole flash.
        assertEquals(510, pad.packets().size());
        // The success dialog's positive button opens the Bluetooth settings.
        Host.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        pad.acknowledgements = 40; // the pad stops acknowledging part way
        Host.clearDialogs();
        ((Spinner) selector.findViewById(R.id.hid_helpspinner)).setSelection(3);
        assertTrue(Host.until(() -> Host.latest() != null && "Update Firmware".equals(title())));
        Host.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The cut-off flash must end in the failure message.
        assertTrue(Host.until(() -> app.getString(R.string.dialog_firmwareUpdateFailed)
                .equals(String.valueOf(shadowOf(Host.latest()).getMessage()))));
    }
}
