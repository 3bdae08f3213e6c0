/*
 * Tests the game and profile selector, its settings spinner, the advanced settings screen and the
 * ways out of the app. Each test starts Host and most then call open(), after install() has made
 * fake apps visible to the package manager as launchable. Tiles are found in the games list by
 * their text and clicked through their parent view. Results are read from the next started
 * activity, the latest dialog, the database, notifications and wake locks. One test builds the
 * settings screen without opening the selector first.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.devsmart.android.ui.HorizontalListView;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.common.NykoTrayNotifier;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.views.ProfileDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/** The game and profile selector, the advanced settings and the app's exit. */
@RunWith(RobolectricTestRunner.class)
public class SelectorTest {

    private Application app;
    private ActivityController<HIDGameSelectorActivity> controller;
    private HIDGameSelectorActivity selector;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    /**
     * Host.run lets the selector's queued work proceed before a test looks for tiles.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        selector = controller.get();
        Host.run(300);
    }

    /**
     * Registers the package with a label and an activity named after it with ".Main", and gives
     * that activity a MAIN/LAUNCHER filter so it counts as launchable.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Waits for a text with this name in the games list, failing with the name as message. It
     * returns the text's parent, the tile that takes clicks.
     */
    private View tile(String name) throws Exception {
        assertTrue(name, Host.until(() -> Host.find(selector.findViewById(R.id.gamesList), name) != null));
        return (View) Host.find(selector.findViewById(R.id.gamesList), name).getParent();
    }



    /**
     * Each call takes the next started activity off Robolectric's list, and null is returned once
     * none is left; a second call never sees the same intent again.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gamesTabShowsTwoGamesAColumnWithNameCompanyAndIcon() throws Exception {
        install("com.example.games.meganoid", "Meganoid");
        open();
        // The tile's parent's parent is one column. The "hid" column holds two games with a name
        // and a company each, so exactly four texts.
        View column = (View) tile("Samurai Vengeance 2").getParent().getParent();
        assertEquals("hid", column.getTag());
        assertEquals(Host.texts(column).toString(), 4, Host.texts(column).size());
        assertTrue(Host.texts(column).containsAll(List.of("Samurai Vengeance 2", "Example Studio", "Sonic Run", "Example Games")));
        View meganoid = tile("Meganoid");
        // Meganoid's icon may sit under either image ID, depending on which cell of the column it
        // fills; it must be its own icon, not the default.
        ImageView icon = (ImageView) (meganoid.findViewById(R.id.listItemImage) != null
                ? meganoid.findViewById(R.id.listItemImage) : meganoid.findViewById(R.id.listItemImage_1));
        assertNotNull(icon.getDrawable());
        assertNotEquals(R.drawable.default_game_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAGameOpensItsDialogOrItsStorePage() throws Exception {
        install("com.example.games.meganoid", "Meganoid");
        open();
        // An installed game opens a dialog whose Launch Game button starts that package.
        tile("Meganoid").performClick();
        AlertDialog game = Host.latest();
        assertEquals("Launch Game", game.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.example.games.meganoid", started().getComponent().getPackageName());

        // A listed game that is not installed goes straight to its store page instead of a dialog.
        tile("Sonic Run").performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.games.sonic", store.getDataString());

        install("com.example.puzzle", "Puzzle Land"); // listed without its optional name
        // A profile JSON with only a package still selects that game as the current one.
        new ProfileDialog(selector, "keyboard", new JSONObject().put("package", "com.example.puzzle"));
        assertEquals("com.example.puzzle", ProfileManager.get().getCurrentlySelectedGame().getPackageName());
    }

    @Test
    public void addedGamesAreListedKeptAndRemoved() throws Exception {
        install("com.example.puzzle", "Puzzle Land");
        install("com.android.chrome", "Chrome");
        install("com.example.games.cordy", "Cordy");
        open();
        // Of the three installed apps, the add-game list offers only Puzzle Land.
        selector.findViewById(R.id.hid_game_addgame).performClick();
        AlertDialog add = Host.latest();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < add.getListView().getAdapter().getCount(); i++) {
            View entry = add.getListView().getAdapter().getView(i, null, add.getListView());
            offered.add(((android.widget.TextView) entry.findViewById(R.id.gamesListItemTextAVE)).getText().toString());
        }
        assertEquals(List.of("Puzzle Land"), offered);
        shadowOf(add).clickOnItem(0);
        // Choosing it first warns that the game has not been tested; it is listed only after the
        // positive answer.
        Host.idle();
        assertTrue(String.valueOf(shadowOf(Host.latest()).getMessage()).contains("has not been tested"));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        tile("Puzzle Land");

        // Destroying and reopening the selector shows the added game is kept.
        controller.pause().stop().destroy();
        open();
        View added = tile("Puzzle Land");
        HorizontalListView list = (HorizontalListView) selector.findViewById(R.id.gamesList);
        list.getAdapter().getView(0, null, list); // the first column is bound again, as when scrolled back to
        // Long-clicking a built-in game must return true but leave its remove button disabled.
        assertTrue(tile("Samurai Vengeance 2").performLongClick());
        assertFalse(tile("Samurai Vengeance 2").findViewById(R.id.remove_game_button).isEnabled());
        assertTrue(added.performLongClick());
        // The added game's long click shows a working remove button, which drops that game and
        // leaves the built-in ones listed.
        View remove = added.findViewById(R.id.remove_game_button_1);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertTrue(Host.until(() -> Host.find(selector.findViewById(R.id.gamesList), "Puzzle Land") == null));
        assertNotNull(Host.find(selector.findViewById(R.id.gamesList), "Samurai Vengeance 2"));
    }

    @Test
    public void profilesTabListsRemovesAndAddsProfiles() throws Exception {
        open();
        // Profiles are written straight to the database under game ID 1, after the selector is
        // open; clicking the tab below lists them.
        NykoPreferences.getDatabase().saveGameProfile(new GameProfileStub("placeholder", "placeholder", 1));
        for (String name : new String[] {"Racing", "Flying", "Fighting"}) {
            NykoProfile profile = new NykoProfile(name, -777);
            profile.setGameID(1);
            NykoPreferences.getDatabase().saveMappingProfile(profile, false);
        }
        selector.findViewById(R.id.hid_game_profiles).performClick();
        // The "profile" column holds Racing and Flying; Fighting falls into the next column.
        View column = (View) tile("Racing").getParent().getParent();
        assertEquals("profile", column.getTag());
        assertTrue(Host.texts(column).containsAll(List.of("Racing", "Flying")));
        HorizontalListView list = (HorizontalListView) selector.findViewById(R.id.gamesList);
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list); // the row is recycled for the column holding only Fighting
        // The recycled row's empty bottom cell must start nothing, so started() returns null.
        row.findViewById(R.id.listitem_clickarea2).performClick(); // its blank bottom cell
        assertEquals(null, started());

        // Removing a profile tile asks the delete question; after the positive answer Flying
        // disappears and Fighting stays listed.
        assertTrue(tile("Flying").performLongClick());
        tile("Flying").findViewById(R.id.remove_game_button_1).performClick();
        assertEquals(app.getString(R.string.dialog_deleteProfile), String.valueOf(shadowOf(Host.latest()).getMessage()));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.until(() -> Host.find(selector.findViewById(R.id.gamesList), "Flying") == null));
        tile("Fighting");

        selector.findViewById(R.id.hid_game_addprofile).performClick();
        assertEquals(ControllerActivity.class.getName(), started().getComponent().getClassName());
    }

    private void choose(int item) {
        ((Spinner) selector.findViewById(R.id.hid_helpspinner)).setSelection(item);
        // Host.idle lets the spinner's selection listener act before the test reads the result.
        Host.idle();
    }

    @Test
    public void settingsMenuOffersHelpSettingsFirmwareAndQuit() throws Exception {
        open();
        // Help asks first with a titled dialog and opens the page in a browser view intent only
        // after the positive answer.
        choose(0); // Help
        assertEquals("This will open a new window in your browser.", String.valueOf(shadowOf(Host.latest()).getTitle()));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().startsWith("http://support.example/"));

        choose(1); // Advanced Settings
        assertEquals(AdvancedSettingsActivity.class.getName(), started().getComponent().getClassName());

        // Update Firmware with no connected pad only reports that none was detected.
        choose(3); // Update Firmware, no pad
        assertEquals("No controller detected", String.valueOf(shadowOf(Host.latest()).getMessage()));

        // with the Nyko input method selected, Quit offers to switch it first
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.xtremelabs.nyko/.keyboard.NykoGamepadIme");
        // Quit with the Nyko input method as default shows a message and keeps the app open; with
        // any other default it finishes.
        choose(2);
        assertEquals(app.getString(R.string.deselect_nyko_ime), String.valueOf(shadowOf(Host.latest()).getMessage()));
        assertFalse(selector.isFinishing());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example/.Keyboard");
        choose(2);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void advancedSettingsToggleTheScreenLock() throws Exception {
        open();
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        CheckBox locked = (CheckBox) settings.findViewById(R.id.adv_settings_lockscreen_checkbox);
        View lockRow = settings.findViewById(R.id.adv_settings_lockscreen_container);
        // The first lock asks a question with a "don't show again" box.
        lockRow.performClick();
        // The dialog's message must differ from the check box's text.
        assertNotEquals(((CheckBox) Host.latest().findViewById(R.id.check)).getText().toString(), // the question
                String.valueOf(shadowOf(Host.latest()).getMessage())); // is not the check box's words
        ((CheckBox) Host.latest().findViewById(R.id.check)).setChecked(true); // don't show again
        // Confirming locks: the box is checked and the latest wake lock is held.
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(locked.isChecked());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Tapping again asks to unlock; confirming releases the lock and unchecks the box.
        lockRow.performClick();
        assertEquals(app.getString(R.string.dialog_checkBox_unlock), String.valueOf(shadowOf(Host.latest()).getMessage()));
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(lock.isHeld());
        assertFalse(locked.isChecked());
        Host.clearDialogs();
        lockRow.performClick(); // "don't show again" was ticked: it locks without asking
        assertEquals(null, Host.latest());
        assertTrue(locked.isChecked());


        // Back from the settings screen starts the selector.
        settings.onBackPressed();
        assertEquals(HIDGameSelectorActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void lockingTheScreenBeforeTheServiceIsBoundLeavesItUnlocked() throws Exception {
        // Built without open(), the settings screen has nothing to lock with, so even a confirmed
        // lock leaves the box unchecked.
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        settings.findViewById(R.id.adv_settings_lockscreen_container).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(((CheckBox) settings.findViewById(R.id.adv_settings_lockscreen_checkbox)).isChecked());
    }

    @Test
    public void exitDisconnectsUnbindsAndClosesEverything() throws Exception {
        open();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting the running text adds exactly one notification.
        NykoTrayNotifier.setNotificationText(selector, "Nyko Playground is running");
        assertEquals(1, shadowOf(notifications).size());
        // Back on the selector finishes it, clears the notification and unbinds Nyko.mConnection.
        selector.onBackPressed();
        assertTrue(selector.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(Nyko.mConnection));

        NykoTrayNotifier.setNotificationText(selector, "Nyko Playground is running");
        // CloseAppActivity also clears the notification and finishes itself on setup.
        CloseAppActivity close = Robolectric.buildActivity(CloseAppActivity.class).setup().get();
        assertTrue(close.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void padButtonsWorkTheScreensAndDialogs() throws Exception {
        open();
        List<Integer> keys = new ArrayList<>();
        View sync = selector.findViewById(R.id.hidgame_btn_sync);
        // The sync button is made focusable and focused, so its key listener sees what the
        // activity passes on.
        sync.setFocusableInTouchMode(true);
        sync.requestFocus();
        sync.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode));
        for (int key : new int[] {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BACK}) {
            selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Pad A reaches the view as BUTTON_X and Back as DPAD_CENTER, each as a down and an up,
        // and Back does not finish the selector.
        assertEquals(keys.toString() + " " + selector.getCurrentFocus(), List.of(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER), keys);
        assertFalse(selector.isFinishing());

        View content = new View(selector);
        content.setFocusableInTouchMode(true);
        keys.clear();
        content.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode));
        // A dialog built by KeyRemapperDialogBuilder applies the same rule: its content gets
        // DPAD_CENTER and never BACK.
        AlertDialog dialog = new KeyRemapperDialogBuilder(selector).setView(content).create();
        dialog.show();
        Host.idle();
        content.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BACK}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(keys.toString(), keys.contains(KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(keys.contains(KeyEvent.KEYCODE_BACK));
    }
}
