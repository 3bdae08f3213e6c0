/*
 * Checks the firmware update path of AdvancedSettingsActivity. For a bonded PlayPad it fetches the
 * manifest from the web server, downloads the image into the app's files directory and starts the
 * flash. Each failure (PC-only pad, unsupported device, missing image, unreachable manifest) must
 * end in an Error dialog with its own message. update taps the firmware row and answers the
 * platform question; error does the same and waits for the Error dialog.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.PlayPad;
import standin.WebServer;

/** The firmware manifest and file, read from the web stand-in through the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTest {

    /**
     * Holds another web root whose manifest points at an image the server does not have.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdvancedSettingsActivity settings;

    @Before
    public void start() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        WebServer.start();
        settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    /** Taps the firmware row and picks Android (positive) or PC (negative). */
    private void update(int kind) {
        // kind is a DialogInterface button constant and is pressed on the platform question that
        // the row opens.
        settings.findViewById(R.id.adv_settings_firmware_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(kind).performClick();
    }

    private String error(int kind) throws Exception {
        // Dialogs are cleared first, so only an Error raised by this attempt can end the wait. The
        // method returns that dialog's message.
        Host.clearDialogs();
        update(kind);
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theFirmwareForThePadIsDownloadedAndTheFlashStarts() throws Exception {
        PlayPad.pro().bonded = true;
        final File saved = new File(settings.getFilesDir(), "nykofw.bin");
        update(DialogInterface.BUTTON_POSITIVE);
        // Waits for the whole 32768-byte file, then checks it byte for byte against the served
        // image.
        assertTrue(Host.until(() -> saved.length() == 32768));
        assertArrayEquals(Files.readAllBytes(new File("stubs/web/firmware/playpad_pro.bin").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertTrue(Host.until(() -> {
            // Searches every dialog shown so far for the Updating Controller progress dialog,
            // which shows the flash has started.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && "Updating Controller".equals(shadowOf(dialog).getTitle())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void eachFailureShowsItsMessage() throws Exception {
        PlayPad pad = PlayPad.add("9C:54:1C:88:00:01", "NYKO PLAYPAD"); // a PlayPad mini (black)
        pad.bonded = true;
        // Even the PC choice ends in an Error dialog for this pad.
        assertEquals("This controller is updated from a PC.", error(DialogInterface.BUTTON_NEGATIVE));

        PlayPad.reset();
        PlayPad.add("00:11:22:33:44:55", "NYKO PLAYPAD").bonded = true; // not a Nyko address
        // The name alone is not enough: with this address the device is rejected.
        assertEquals("Device not supported!", error(DialogInterface.BUTTON_POSITIVE));

        PlayPad.reset();
        PlayPad.pro().bonded = true;
        File web = folder.newFolder("web");
        new File(web, "firmware").mkdir();
        // The manifest entry points at an image the server cannot return, so both platform choices
        // fail and no file is left behind.
        Files.write(new File(web, "firmware/manifest.json").toPath(), ("{\"android\": {\"NYKO_PLAYPAD_PRO_ONE\": "
                + "{\"firmwareUrl\": \"http://firmware.gamepad.example/firmware/gone.bin\", \"version\": \"3.3\", \"error\": \"\"}}}").getBytes());
        WebServer.start(web);
        assertEquals("Firmware not found!", error(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Firmware not found!", error(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(settings.getFilesDir(), "nykofw.bin").exists());

        WebServer.stop();
        // With the server stopped, the manifest itself cannot be fetched.
        assertEquals("Error downloading manifest!", error(DialogInterface.BUTTON_POSITIVE));
    }
}
