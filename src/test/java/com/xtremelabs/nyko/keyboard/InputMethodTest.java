/*
 * Tests NykoGamepadIme both as the keyboard that assigns mappings to quadrant buttons on
 * ControllerActivity and as an ordinary keyboard typing into another field. The @Before method
 * opens the selector and asks for a new profile. It then builds the mapping screen from the
 * started intent and creates the input method service, calling onInitializeInterface and
 * onCreateInputView in that order. The helpers do the system's part: edit starts input on a
 * button, tap releases a key found by its label, and message reads the latest alert so each
 * refusal can be checked by its text.
 */
package com.xtremelabs.nyko.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.Host;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.keyboard.NykoGamepadIme.KeyboardType;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.views.NykoQuadrantButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.PlayPad;

/** The input method: mapping keyboards on quadrant buttons, and typing in other fields. */
@RunWith(RobolectricTestRunner.class)
public class InputMethodTest {

    private NykoGamepadIme ime;
    private ControllerActivity mapping;

    @Before
    public void start() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        HIDGameSelectorActivity selector = Robolectric.buildActivity(HIDGameSelectorActivity.class).setup().get();
        // Host.run(300) after each screen lets posted work finish before its views are clicked or
        // read.
        Host.run(300);
        // The two clicks must come in this order; the add-profile click is what starts the
        // activity whose intent builds the mapping screen below.
        selector.findViewById(R.id.hid_game_profiles).performClick();
        selector.findViewById(R.id.hid_game_addprofile).performClick();
        Intent next = shadowOf(selector).getNextStartedActivity();
        mapping = Robolectric.buildActivity(ControllerActivity.class, next).setup().get();
        Host.run(300);
        ime = Robolectric.buildService(NykoGamepadIme.class).create().get();
        ime.onInitializeInterface();
        ime.onCreateInputView();
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    private NykoQuadrantButton button(int code) {
        // Finds a quadrant button under buttonMapLayout by its code, the same codes that
        // getKeyEvent and setKeyCode take on the profile.
        return Host.quadrantButton(mapping.findViewById(R.id.buttonMapLayout), code);
    }

    /** The input method starts on a quadrant button, as when the button gains focus. */
    private void edit(NykoQuadrantButton button) {
        button.requestFocus();
        EditorInfo info = new EditorInfo();
        // Starting input with this package and the button's view id is what selects the mapping
        // keyboards; the typing test never calls edit and gets OUTSIDE instead.
        info.fieldId = button.getId();
        info.packageName = mapping.getPackageName();
        ime.onStartInputView(info, false);
    }

    /** Taps the key with this label, as KeyboardView does when the finger lifts. */
    private void tap(String label) {
        for (Keyboard.Key key : ime.getKeyboardView().getKeyboard().getKeys()) {
            // A NykoKey shows its label text when it has one; any other key falls back to
            // key.label, where a null label becomes "null", which no tap asks for.
            String text = key instanceof NykoKeyboard.NykoKey && ((NykoKeyboard.NykoKey) key).getLabelText() != null
                    ? ((NykoKeyboard.NykoKey) key).getLabelText() : String.valueOf(key.label);
            if (text.equals(label)) {
                key.onReleased(true);
                // Idling after the release runs whatever the key posted before the next tap or
                // assertion.
                Host.idle();
                return;
            }
        }
        // Naming the current keyboard type in the error shows which page lacked the label.
        throw new AssertionError("no key " + label + " on " + ime.getSelectedKeyboardType());
    }

    private static String message() {
        // String.valueOf turns the CharSequence message into a String, so assertEquals compares
        // text; a null message becomes "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void mappingKeyboardsSetTheButtonsMapping() throws Exception {
        NykoQuadrantButton a = button(0xBE41);
        edit(a);
        assertEquals(KeyboardType.GAMEPAD, ime.getSelectedKeyboardType());
        // The Keyboard key moves from the GAMEPAD page to DEFAULT. Tapping a letter then sets both
        // the button's text and the profile's key code.
        tap("Keyboard");
        assertEquals(KeyboardType.DEFAULT, ime.getSelectedKeyboardType());
        tap("q");
        assertEquals("q", a.getText().toString());
        assertEquals(android.view.KeyEvent.KEYCODE_Q,
                ProfileManager.get().getCurrentProfile().getKeyEvent(0xBE41).getKeyCode());

        edit(a);
        // Each edit reopens on the page the last mapping came from: DEFAULT after q, SHIFTED after
        // F5 picked behind More, MOUSE after a click.
        assertEquals(KeyboardType.DEFAULT, ime.getSelectedKeyboardType());
        tap("More");
        tap("F5");
        assertEquals("F5", a.getText().toString());
        edit(a);
        assertEquals(KeyboardType.SHIFTED, ime.getSelectedKeyboardType());
        tap("L Ctrl");
        assertEquals("L Ctrl", a.getText().toString());
        edit(a);
        tap("Back");
        tap("Space");
        assertEquals("Space", a.getText().toString());
        edit(a);
        tap("Mouse");
        tap("Right Click");
        // The button's text can be shorter than the key's label, e.g. Right Click shows as R.
        // Click.
        assertEquals("R. Click", a.getText().toString());
        edit(a);
        assertEquals(KeyboardType.MOUSE, ime.getSelectedKeyboardType());
        tap("Gamepad");
        tap("Btn Y");
        assertEquals("Btn Y", a.getText().toString());
        edit(a);
        tap("Thumb R");
        assertEquals(android.view.KeyEvent.KEYCODE_BUTTON_THUMBR,
                ProfileManager.get().getCurrentProfile().getKeyEvent(0xBE41).getKeyCode());

        // a stick direction takes an axis on all four directions, and refuses a face button
        NykoQuadrantButton up = button(0xA121);
        edit(up);
        tap("X/Y Axis");
        // One tap on up is read back from other buttons of the same stick: 0xA222 here, and 0xA323
        // and 0xA424 later.
        assertEquals("X/Y", button(0xA222).getText().toString());
        edit(up);
        tap("Btn A");
        // The refusal appears as an alert whose text is the dialog_keysNotSupported string.
        assertEquals(mapping.getString(R.string.dialog_keysNotSupported), message());
        assertEquals("X/Y", button(0xA222).getText().toString()); // the refusal keeps the stick
        edit(up);
        tap("Mouse");
        tap("Mouse Cursor");
        assertEquals("Cursor", button(0xA424).getText().toString());

        // touch: button hover needs a hover stick, speed keys need the left stick on hover
        edit(up);
        tap("Touch Disabled");
        // At this point no touch mapping exists yet, and the tap is refused with
        // dialog_touchNotSupported.
        assertEquals(mapping.getString(R.string.dialog_touchNotSupported), message());
        ProfileManager.get().getCurrentProfile().setKeyCode(0xB34C, 0xFFF08); // a touch mapping: touch keyboard
        NykoQuadrantButton l1 = button(0xB14D);
        edit(l1);
        // Once that key code is set, editing l1 opens on the TOUCH page instead of the last-used
        // one.
        assertEquals(KeyboardType.TOUCH, ime.getSelectedKeyboardType());
        tap("Button Hover");
        // Button Hover is refused until a stick has Analog Hover; the same tap on l1 below
        // succeeds once up has it, and l1 then reads B.H.
        assertEquals(mapping.getString(R.string.dialog_buttonTouchNotSupported), message());
        edit(a);
        tap("Increase Speed");
        assertEquals(mapping.getString(R.string.dialog_speedChangeNotSupported), message());
        edit(up);
        tap("Analog Hover");
        assertEquals("Hover", button(0xA323).getText().toString());
        edit(l1);
        tap("Button Hover");
        assertEquals("B.H.", l1.getText().toString());
        edit(a);
        tap("Swipe Left");
        assertEquals("Swipe L", a.getText().toString());

        // Clear All asks first, then clears every button of the quadrant
        edit(a);
        tap("Clear All");
        // The confirmation is polled with Host.until because it may only appear after posted work
        // runs; the null check keeps message() from reading a missing dialog.
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && mapping.getString(R.string.dialog_clearAllConfirm).equals(message())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cleared text NONE on 0xB54A is polled too, since the clearing follows the dialog
        // click.
        assertTrue(Host.until(() -> "NONE".equals(button(0xB54A).getText().toString())));
    }

    @Test
    public void typingKeyboardTypesIntoOtherFields() throws Exception {
        // Host.field(ime) supplies the EditText this input method types into; starting there
        // selects the OUTSIDE keyboard.
        EditText field = Host.field(ime);
        assertEquals(KeyboardType.OUTSIDE, ime.getSelectedKeyboardType());
        for (String key : new String[] {"h", "i", "Space", "Shift", "y", "o", "Del", "u", "Enter"}) {
            tap(key);
        }
        Host.idle();
        // Traced: h, i and Space give "hi "; Shift capitalises only the next letter, so y, o give
        // "Yo"; Del removes the o; u and Enter end it as "hi Yu\n".
        assertEquals("hi Yu\n", field.getText().toString());

        // a device without Bluetooth gets the simple keyboard, which types the same way
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ime = Robolectric.buildService(NykoGamepadIme.class).create().get();
        ime.onInitializeInterface();
        ime.onCreateInputView();
        field = Host.field(ime);
        assertEquals(KeyboardType.SIMPLE, ime.getSelectedKeyboardType());
        for (String key : new String[] {"Shift", "o", "k"}) {
            tap(key);
        }
        // Shift again applies to one letter only: "O" then "k".
        assertEquals("Ok", field.getText().toString());
    }

    @Test
    public void padPressesReachTheAppAsTheProfilesKeys() throws Exception {
        // Button 0xBE41 is mapped to "a" in the current profile. The profile is then saved as
        // Racing, and the dialog the save raises is answered with its negative button.
        button(0xBE41).setTextAndSave("a");
        ((EditText) mapping.findViewById(R.id.newProfileName)).setText("Racing");
        mapping.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PlayPad pad = PlayPad.pro();
        Nyko.connect();
        assertTrue(Host.until(() -> Nyko.isConnected()));
        // The connection is polled with Host.until, then another 500 ms of Host time passes before
        // any press.
        Host.run(500);

        EditText field = Host.field(ime);
        pad.press(PlayPad.Button.A);
        pad.release(PlayPad.Button.A);
        // A press and release of A reaches the field as the character the saved profile maps it
        // to.
        assertTrue(Host.until(() -> field.getText().toString().equals("a")));

        mapping.beginEditMode(); // while the mapping screen edits, the pad types nothing
        pad.press(PlayPad.Button.A);
        pad.release(PlayPad.Button.A);
        // A full second passes so that a late keystroke would have arrived before the text is
        // checked.
        Host.run(1000);
        assertEquals("a", field.getText().toString());
    }
}
