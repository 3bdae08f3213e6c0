/*
 * Tests rules the screens rest on, apart from any screen flow. Every key name in MappingManager's
 * translation table must have a KeyHelper kind and a value the pad accepts. The tests also cover
 * the default stick axes, a repeated profile update check, ProgressHandler's rising progress, and
 * DialogHandler questions that block a background caller until answered. Only the last test starts
 * Host, but stop() calls Host.stop after every test.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.xtremelabs.nyko.exceptions.InvalidKeyException;
import com.xtremelabs.nyko.keyboard.KeyHelper;
import com.xtremelabs.nyko.keyboard.KeyHelper.KeyType;
import com.xtremelabs.nyko.ohandlers.ProgressHandler;
import com.xtremelabs.nyko.parsing.ProfileParser;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.reprogram.ReprogramHelper;
import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.reprogram.AnalogComponent;
import com.xtremelabs.nyko.sdk.reprogram.ControllerComponent;
import com.xtremelabs.nyko.views.DialogHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The rules the jobs rest on: what a mapped key means to the pad, progress, blocking questions. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    @Test
    public void everyKeyNameOfTheProfilesHasAKindAndAValueForThePad() throws Exception {
        // Every name in the table is checked, so a new key name with no kind or value fails here.
        for (String name : MappingManager.characterToKeyCodeTranslation.keySet()) {
            int code = MappingManager.characterToKeyCodeTranslation.get(name);
            KeyType type = KeyHelper.getKeyType(code);
            try {
                // Expected sizes by kind: keyboard values are 3 bytes, gamepad values 2 bytes,
                // mouse keys must resolve a button type, and touch names must be values of
                // touchKeyShortenMap.
                switch (type) {
                    case KEYBOARD:
                        assertEquals(name, 3, KeyHelper.getKeyboardValue(code).length);
                        break;
                    case GAMEPAD:
                        // Gamepad codes at or above 0xFFF00 get no value check.
                        if (code < 0xFFF00) {
                            assertEquals(name, 2, KeyHelper.getGamepadButtonValue(code).length);
                        }
                        break;
                    case MOUSE:
                        // "Cursor" is exempt from the button-type lookup.
                        if (!name.equals("Cursor")) {
                            KeyHelper.getMouseButtonType(code);
                        }
                        break;
                    case TOUCH:
                        assertTrue(name, KeyHelper.touchKeyShortenMap.containsValue(name));
                        break;
                }
            } catch (InvalidKeyException e) {
                // keys a pad button can't send: none but these
                assertTrue(name, name.equals("Back") || name.equals("Function") || name.equals("NONE")
                        || name.equals("Center"));
            }
        }
        // Spot values: an unknown keycode counts as a keyboard key, A gives {0, 0, 0x04}, left
        // shift sets only the first byte to 0x02, and MODE gives {0, 0x10}.
        assertEquals(KeyType.KEYBOARD, KeyHelper.getKeyType(KeyEvent.KEYCODE_UNKNOWN));
        assertArrayEquals(new byte[] {0, 0, 0x04}, KeyHelper.getKeyboardValue(KeyEvent.KEYCODE_A));
        assertArrayEquals(new byte[] {0x02, 0, 0}, KeyHelper.getKeyboardValue(KeyEvent.KEYCODE_SHIFT_LEFT));
        assertArrayEquals(new byte[] {0, 0x10}, KeyHelper.getGamepadButtonValue(KeyEvent.KEYCODE_BUTTON_MODE));
        assertEquals(1, KeyHelper.getMouseButtonType(0xFFF04)); // right click
        // Shortening strips a known suffix ("Mouse Cursor" to "Cursor", "Z/RZ Axis" to "Z/RZ") and
        // leaves other text unchanged.
        assertEquals("Cursor", KeyHelper.getShortenedText("Mouse Cursor"));
        assertEquals("Z/RZ", KeyHelper.getShortenedText("Z/RZ Axis"));
        assertEquals("Unassigned", KeyHelper.getShortenedText("Unassigned"));
        try {
            // Back has no keyboard value; the exception carries the name "Back", one of the names
            // allowed in the catch above.
            KeyHelper.getKeyboardValue(KeyEvent.KEYCODE_BACK);
            fail();
        } catch (InvalidKeyException e) {
            assertEquals("Back", e.getKeyName());
        }
    }

    @Test
    public void theDefaultLayoutPutsEachStickOnItsOwnAxes() {
        // The default component map must give the left stick the XY axes and the right stick Z/RZ.
        HashMap<ComponentButtonId, ControllerComponent> layout = ReprogramHelper.getControllerComponents();
        assertEquals(AnalogComponent.GAMEPAD_AXES_XY, ((AnalogComponent) layout.get(ComponentButtonId.LEFT_ANALOG)).getGamepadAxis());
        assertEquals(AnalogComponent.GAMEPAD_AXES_ZRZ, ((AnalogComponent) layout.get(ComponentButtonId.RIGHT_ANALOG)).getGamepadAxis());
    }

    @Test
    public void theDefaultProfileCheckRunsAgain() {
        // Has no assertions: it passes if the second check for the same package returns without
        // throwing, just like the first.
        ProfileParser parser = new ProfileParser();
        parser.checkForUpdates("com.example.games.meganoid");
        parser.checkForUpdates("com.example.games.meganoid");
    }

    @Test
    public void connectionProgressRisesThroughTheStatesToAHundred() {
        ProgressHandler progress = new ProgressHandler();
        int last = -1;
        // Each state is reported three times. Progress may stay the same across repeats but never
        // falls, and after the last state it must be exactly 100.
        for (ProgressState state : ProgressState.values()) {
            for (int report = 0; report < 3; report++) {
                progress.updateProgress(true, state);
                assertTrue(state + " " + progress.getProgress(), progress.getProgress() >= last);
                last = progress.getProgress();
            }
        }
        assertEquals(100, last);
        // A report with false leaves progress at 100, while a new true START starts over at 5.
        progress.updateProgress(false, ProgressState.START);
        assertEquals(100, progress.getProgress());
        progress.updateProgress(true, ProgressState.START); // a new attempt starts over
        assertEquals(5, progress.getProgress());
    }

    @Test
    public void questionsBlockTheirCallerUntilAnswered() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        // The dialog methods block their caller, so they run on a single background thread while
        // the test thread finds and answers the dialog.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Dialogs are cleared before each question so the latest dialog is the new one, not the
        // previous question.
        Host.clearDialogs();
        Future<Integer> sensitivity = background.submit((Callable<Integer>) DialogHandler::getSensitivityFromSelectionDialog);
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Picking item 2 returns sensitivity 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, (int) sensitivity.get());

        Host.clearDialogs();
        sensitivity = background.submit((Callable<Integer>) DialogHandler::getSensitivityFromSelectionDialog);
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Host.idle lets the negative click's queued work run before get() waits for the result,
        // -1 for a cancelled choice.
        Host.idle();
        assertEquals(-1, (int) sensitivity.get());

        Host.clearDialogs();
        Future<Boolean> clear = background.submit((Callable<Boolean>) DialogHandler::getConfirmationForClearAll);
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(false, clear.get());
    }
}
