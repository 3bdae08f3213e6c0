/*
 * Tests the button-mapping screen, ControllerActivity. Each test enters it from the game selector,
 * and start() leaves that selector on its Profiles tab. A profile comes either from the
 * add-profile button or from a NykoProfile written straight into the database and then opened from
 * its tile. Save, Undo, Cancel and Delete are clicked on screen, and any question is answered
 * through Host.answer. Results are read back from the database through ProfileManager's current
 * profile ID, so screen state and stored state are checked separately. Some tests also connect a
 * pad, to see what it lights or types.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.keyboard.NykoGamepadIme;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.profile.ProfileStubBase;
import com.xtremelabs.nyko.sdk.Nyko;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.PlayPad;

/** The button-mapping screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class MappingScreenTest {

    /**
     * Kept as a controller, not just the activity, so a test can pause and resume the selector and
     * read the activities it started.
     */
    private ActivityController<HIDGameSelectorActivity> selector;

    @Before
    public void start() throws Exception {
        // Host.start comes before the selector is built, and Host.run lets the selector's queued
        // work proceed before the Profiles tab is clicked.
        Host.start(RuntimeEnvironment.getApplication());
        selector = Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        Host.run(300);
        // Every test begins on the Profiles tab; both the add-profile button and the saved-profile
        // tiles are used from there.
        selector.get().findViewById(R.id.hid_game_profiles).performClick();
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }


    /**
     * String.valueOf turns a null message into the text "null", so a missing dialog fails an
     * assertEquals instead of throwing.
     */
    private static String message() {
        return String.valueOf(shadowOf(Host.latest()).getMessage());
    }

    /**
     * The activity is set up from the given intent, and Host.run lets its setup work finish before
     * any assertion reads the mapping views.
     */
    private ControllerActivity open(Intent next) throws Exception {
        ControllerActivity mapping = Robolectric.buildActivity(ControllerActivity.class, next).setup().get();
        Host.run(300);
        return mapping;
    }

    /**
     * Queries the database on every call, so it reflects saves and deletes made since the last
     * call. It lists the mapping profiles returned for Constants.allGamesStub.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (ProfileStubBase stub : NykoPreferences.getDatabase().getMappingProfiles(Constants.allGamesStub)) {
            names.add(stub.getName());
        }
        return names;
    }

    @Test
    public void newProfileIsSavedWithItsMappingsAndListed() throws Exception {
        // A profile added from the selector opens straight in edit mode, with the button coded
        // 0xBE41 showing its default label "Btn A".
        selector.get().findViewById(R.id.hid_game_addprofile).performClick();
        ControllerActivity mapping = open(shadowOf(selector.get()).getNextStartedActivity());
        View map = mapping.findViewById(R.id.buttonMapLayout);
        assertTrue(mapping.isInEditMode());
        assertEquals("Btn A", Host.quadrantButton(map, 0xBE41).getText().toString());

        // Saving with no name asks for one instead of saving.
        mapping.findViewById(R.id.save).performClick();
        assertEquals(mapping.getString(R.string.dialog_enterNewName), message());
        ((EditText) mapping.findViewById(R.id.newProfileName)).setText(mapping.getString(R.string.editTextHelper));
        // A name equal to the field's helper text is refused just like an empty one, and nothing
        // named Racing exists in the database yet.
        mapping.findViewById(R.id.save).performClick();
        assertEquals(mapping.getString(R.string.dialog_enterNewName), message());
        assertFalse(names().contains("Racing"));

        // Mapping the button to "a" before naming means the stored profile must carry KEYCODE_A
        // for code 0xBE41.
        Host.quadrantButton(map, 0xBE41).setTextAndSave("a");
        ((EditText) mapping.findViewById(R.id.newProfileName)).setText("Racing");
        mapping.findViewById(R.id.save).performClick();
        assertTrue(message().contains("Would you like to reprogram?"));
        assertTrue(names().contains("Racing"));
        // The saved profile is looked up through ProfileManager's current profile, so saving a new
        // profile must also make it current.
        NykoProfile saved = NykoPreferences.getDatabase().getProfile(ProfileManager.get().getCurrentProfile().getProfileID());
        assertEquals(android.view.KeyEvent.KEYCODE_A, saved.getKeyEvent(0xBE41).getKeyCode());

        // Pausing and resuming the selector, then reopening Profiles, shows that the list is
        // reloaded with the new profile.
        selector.pause().resume();
        selector.get().findViewById(R.id.hid_game_profiles).performClick();
        assertTrue(Host.until(() -> Host.texts(selector.get().findViewById(R.id.gamesList)).contains("Racing")));
    }

    /** A saved profile named "Racing" whose A is the key a, opened from the Profiles tab. */
    private ControllerActivity openSavedProfile() throws Exception {
        // A game profile with ID 1 is stored first, matching the game ID given to Racing below.
        NykoPreferences.getDatabase().saveGameProfile(new GameProfileStub("placeholder", "placeholder", 1));
        NykoProfile racing = new NykoProfile("Racing", -777);
        racing.setGameID(1);
        racing.setKeyCode(0xBE41, android.view.KeyEvent.KEYCODE_A);
        racing.setKeyCode(0xFE01, android.view.KeyEvent.KEYCODE_A);
        NykoPreferences.getDatabase().saveMappingProfile(racing, false);
        // Profiles, then HID games, then Profiles again: switching tabs makes the list reload
        // after the direct database writes.
        selector.get().findViewById(R.id.hid_game_profiles).performClick();
        selector.get().findViewById(R.id.hid_game_hidgames).performClick();
        selector.get().findViewById(R.id.hid_game_profiles).performClick();
        // Waits for Racing's tile to appear. The click is then sent to the parent of the matched
        // text view, the tile, and the started activity is opened.
        assertTrue(Host.until(() -> Host.find(selector.get().findViewById(R.id.gamesList), "Racing") != null));
        ((View) Host.find(selector.get().findViewById(R.id.gamesList), "Racing").getParent()).performClick();
        return open(shadowOf(selector.get()).getNextStartedActivity());
    }

    /**
     * Reads the current profile afresh from the database, so it shows what was saved, not what the
     * screen displays.
     */
    private static int storedKey(int code) {
        return NykoPreferences.getDatabase().getProfile(ProfileManager.get().getCurrentProfile().getProfileID())
                .getKeyEvent(code).getKeyCode();
    }


    @Test
    public void savedProfileShowsItsMappingsAndOffersEditMode() throws Exception {
        ControllerActivity mapping = openSavedProfile();
        View a = Host.quadrantButton(mapping.findViewById(R.id.buttonMapLayout), 0xBE41);
        assertEquals("a", a.toString().isEmpty() ? "" : ((EditText) a).getText().toString());
        // A saved profile opens in view mode, not edit mode.
        assertFalse(mapping.isInEditMode());
        // Tapping a button while not editing asks whether to switch to edit mode; only the
        // positive answer switches.
        a.performClick();
        assertEquals(mapping.getString(R.string.quadrant_switch_to_edit_mode), message());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mapping.isInEditMode());
    }

    @Test
    public void editsAreSavedUndoneCancelledOrDeleted() throws Exception {
        ControllerActivity mapping = openSavedProfile();
        com.xtremelabs.nyko.views.NykoQuadrantButton a =
                Host.quadrantButton(mapping.findViewById(R.id.buttonMapLayout), 0xBE41);
        // Edit mode is entered directly here, so no switch question is shown before each edit.
        mapping.beginEditMode();
        a.setTextAndSave("b");
        // Saving an existing profile asks whether to overwrite it, and the key changes in the
        // database only after the positive answer.
        mapping.findViewById(R.id.save).performClick();
        assertEquals(mapping.getString(R.string.dialog_saveToExisting), message());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.view.KeyEvent.KEYCODE_B, storedKey(0xBE41));

        // Undo goes back to the last saved mapping, "b", not to the mapping the profile was opened
        // with.
        mapping.beginEditMode();
        a.setTextAndSave("c");
        mapping.findViewById(R.id.undo).performClick();
        assertEquals("b", a.getText().toString());
        mapping.findViewById(R.id.save).performClick(); // Save after Undo stores what Undo restored
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.view.KeyEvent.KEYCODE_B, storedKey(0xBE41));

        // A confirmed Cancel leaves edit mode and puts "b" back on screen. The database keeps B,
        // because "d" was never saved.
        mapping.beginEditMode();
        a.setTextAndSave("d");
        mapping.findViewById(R.id.cancel).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(mapping.isInEditMode());
        assertEquals("b", a.getText().toString());
        assertEquals(android.view.KeyEvent.KEYCODE_B, storedKey(0xBE41));

        // The ID is read before Delete, so the key_mapping rows of this profile can still be
        // counted once it is gone.
        int id = ProfileManager.get().getCurrentProfile().getProfileID();
        mapping.findViewById(R.id.delete).performClick();
        assertEquals(mapping.getString(R.string.dialog_deleteProfile), message());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(names().contains("Racing"));
        // Opens the profile database file read-only and counts key_mapping rows with this pid.
        // Zero shows Delete removes the mappings as well as the listed name. The screen then
        // finishes.
        assertEquals(0, DatabaseUtils.longForQuery(SQLiteDatabase.openDatabase(mapping.getDatabasePath(
                "NykoProfilesDatabase").getPath(), null, SQLiteDatabase.OPEN_READONLY),
                "SELECT COUNT(*) FROM key_mapping WHERE pid = ?", new String[] {String.valueOf(id)}));
        assertTrue(mapping.isFinishing());
    }

    @Test
    public void duplicatingAProfileThatIsGoneReturnsToTheSelector() throws Exception {
        // The opened profile is deleted behind the screen's back, using the last profile ID
        // ProfileManager recorded.
        ControllerActivity mapping = openSavedProfile();
        NykoPreferences.getDatabase().deleteProfile(ProfileManager.getLastProfileID());
        // In duplicate mode, a new mapping screen for a profile that no longer exists finishes at
        // once and starts the selector again.
        ControllerActivityHandler.setControllerInDuplicateMode();
        ControllerActivity copy = open(new Intent(mapping, ControllerActivity.class));
        assertTrue(copy.isFinishing());
        assertEquals(HIDGameSelectorActivity.class.getName(), shadowOf(copy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void quadrantTextTakesTheScreenDensityOnce() throws Exception {
        // xhdpi gives a density of 2, the factor in the expected size. The button's text must be
        // exactly twice the resolved quadrantTextSize, within 0.01, not scaled a second time.
        ControllerActivity mapping = newProfile();
        android.widget.TextView a = Host.quadrantButton(mapping.findViewById(R.id.buttonMapLayout), 0xBE41);
        assertEquals(2 * mapping.getResources().getDimension(R.dimen.quadrantTextSize), a.getTextSize(), 0.01f);
    }

    @Test
    public void aCancelledEditLeavesThePadTypingTheStoredKeys() throws Exception {
        ControllerActivity mapping = openSavedProfile();
        // The pad is created before connectPad. The input method is created and initialised so
        // that pad presses type into its field.
        PlayPad pad = PlayPad.pro();
        connectPad();
        NykoGamepadIme ime = Robolectric.buildService(NykoGamepadIme.class).create().get();
        ime.onInitializeInterface();
        ime.onCreateInputView();
        // The same cancelled edit as above; the pad must then send the stored A key, not the
        // discarded "d".
        mapping.beginEditMode();
        Host.quadrantButton(mapping.findViewById(R.id.buttonMapLayout), 0xBE41).setTextAndSave("d");
        mapping.findViewById(R.id.cancel).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);

        EditText field = Host.field(ime);
        pad.press(PlayPad.Button.A);
        pad.release(PlayPad.Button.A);
        // Pressing and releasing A must type "a", the stored mapping.
        assertTrue(Host.until(() -> field.getText().toString().equals("a")));
    }

    private ControllerActivity newProfile() throws Exception {
        selector.get().findViewById(R.id.hid_game_addprofile).performClick();
        return open(shadowOf(selector.get()).getNextStartedActivity());
    }

    /**
     * Returns the resource ID the background drawable was created from, so a layout can be
     * compared with R.drawable IDs.
     */
    private static int background(ControllerActivity mapping) {
        return shadowOf(((ImageView) mapping.findViewById(R.id.controller_background)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The centre view of the left analog quadrant is visible on one controller layout and
     * invisible on the other, so its visibility tells them apart.
     */
    private static int center(ControllerActivity mapping) {
        return mapping.findViewById(R.id.leftAnalogQuadrant).findViewById(R.id.center).getVisibility();
    }

    /** The fill colour of a quadrant button's look. */
    private static int fill(View button) {
        // Layer 0 of the button's LayerDrawable must be a ShapeDrawable; its paint colour is the
        // fill. Any other background shape makes the casts throw.
        return ((ShapeDrawable) ((LayerDrawable) button.getBackground()).getDrawable(0)).getPaint().getColor();
    }

    private static void connectPad() throws Exception {
        Nyko.connect();
        // Fails the test if Nyko never reports a connection within Host.until.
        assertTrue(Host.until(() -> Nyko.isConnected()));
    }

    @Test
    public void controllerTypeSwitchesTheLayoutUntilAPadConnects() throws Exception {
        ControllerActivity mapping = newProfile();
        Spinner type = (Spinner) mapping.findViewById(R.id.controllerSelector);
        type.setSelection(1); // PlayPad black
        // Host.idle lets the spinner's selection listener swap the layout before it is checked.
        Host.idle();
        assertEquals(R.drawable.playpad_black, background(mapping));
        assertEquals(View.INVISIBLE, center(mapping));
        type.setSelection(0); // PlayPad Pro
        Host.idle();
        assertEquals(R.drawable.playpad_pro, background(mapping));
        assertEquals(View.VISIBLE, center(mapping));

        PlayPad.add("9C:54:1C:88:00:01", "NYKO PLAYPAD"); // a PlayPad mini (black) connects
        // Once the added pad connects, the spinner is disabled and forced to position 1, the black
        // layout, whatever was chosen by hand before.
        connectPad();
        assertTrue(Host.until(() -> !type.isEnabled()));
        assertEquals(1, type.getSelectedItemPosition());
        assertEquals(R.drawable.playpad_black, background(mapping));
    }

    @Test
    public void aButtonHeldOnThePadLightsItsQuadrantButton() throws Exception {
        ControllerActivity mapping = newProfile();
        PlayPad pad = PlayPad.pro();
        connectPad();
        View a = Host.quadrantButton(mapping.findViewById(R.id.buttonMapLayout), 0xBE41);
        // The lit colour is R.color.quadrant_buttons; holding A must show it and releasing A must
        // replace it.
        int lit = mapping.getResources().getColor(R.color.quadrant_buttons);
        pad.press(PlayPad.Button.A);
        assertTrue(Host.until(() -> fill(a) == lit));
        pad.release(PlayPad.Button.A);
        assertTrue(Host.until(() -> fill(a) != lit));
    }
}
