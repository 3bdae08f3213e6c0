/*
 * Drives TouchControlPaletteActivity under Robolectric with real touch events. The tests drag a
 * control from the scrolling palette onto the screen, move it, shift the palette, set a gallery
 * screenshot, and check what Done, Cancel and Reset keep across reopenings. The @Before method
 * saves a game profile and a mapping profile in the NykoPreferences database and makes the mapping
 * profile ProfileManager's current one; both tests reach the stored profile through the id kept in
 * profile. The helpers differ in where events land: touch sends to a single view, while finger
 * goes through the activity window and then idles Host. placed looks only at the root's direct
 * children, whereas inPalette searches the whole tree.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.views.PaletteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The touch palette: placing controls on a game's screenshot. */
@RunWith(RobolectricTestRunner.class)
public class TouchPaletteTest {

    /**
     * The touch profile's id as read after saveMappingProfile. It is used to look up the
     * screenshot path and to set lastProfileID.
     */
    private int profile;

    @Before
    public void start() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        // The selector is set up before the database is used and its instance is not kept; only
        // what its setup leaves behind matters here.
        Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        // This stub's game id 1 is what setGameID(1) below points the touch profile at.
        NykoPreferences.getDatabase().saveGameProfile(new GameProfileStub("placeholder", "placeholder", 1));
        NykoProfile touch = new NykoProfile("Touch game", -777);
        touch.setGameID(1);
        NykoPreferences.getDatabase().saveMappingProfile(touch, false);
        // Making the profile current is what the palette activity, built below without an intent,
        // has to go on.
        ProfileManager.get().setCurrentProfile(touch);
        profile = touch.getProfileID();
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0. Dispatching on the view
        // itself skips any parent's onInterceptTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Returns the first PaletteItem directly under root, or null. Items still inside the palette's
     * nested layout are not root's children, so they are skipped.
     */
    private static PaletteItem placed(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PaletteItem) {
                return (PaletteItem) root.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger on the activity's window, at window coordinates. */
    private static void finger(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Going through Activity.dispatchTouchEvent lets the window route the event by hit-testing
        // its views, as a real finger would.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Idling after every event runs whatever the views posted, so the next event sees its
        // effects.
        Host.idle();
    }

    private static PaletteItem inPalette(ViewGroup view, int idDown) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof PaletteItem && ((PaletteItem) child).getIdDown() == idDown) {
                return (PaletteItem) child;
            } else if (child instanceof ViewGroup && inPalette((ViewGroup) child, idDown) != null) {
                return inPalette((ViewGroup) child, idDown);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void controlsArePlacedOnAScreenshotAndSaved() throws Exception {
        ActivityController<TouchControlPaletteActivity> controller =
                Robolectric.buildActivity(TouchControlPaletteActivity.class).setup();
        TouchControlPaletteActivity palette = controller.get();
        ViewGroup root = (ViewGroup) palette.findViewById(R.id.touchRootView);

        // a finger drags L1, far down the palette, out onto the screen: it starts at (450,350)
        PaletteItem item = inPalette(root, 45389);
        Host.idle();
        // Scrolling the item to the top of the scroller first means getLocationInWindow returns
        // on-screen coordinates, so a finger at at+10 lands on the item.
        palette.findViewById(R.id.buttonsAvailableScroller).scrollTo(0, item.getTop());
        int[] at = new int[2];
        item.getLocationInWindow(at);
        finger(palette, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        // The finger moves 50 pixels right and lifts there, yet the asserts expect the control at
        // (450,350), not under the lifted finger.
        finger(palette, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 10);
        finger(palette, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 10);
        assertEquals(root, item.getParent());
        assertEquals(450, (int) item.getX());
        assertEquals(350, (int) item.getY());
        // the next stroke moves it under the finger
        item.getLocationInWindow(at);
        finger(palette, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        finger(palette, MotionEvent.ACTION_MOVE, 700, 300);
        finger(palette, MotionEvent.ACTION_UP, 700, 300);
        // The control is centred on the finger horizontally: with a width of 100 it would sit at x
        // = 700 - 50 = 650.
        assertEquals(700 - item.getWidth() / 2, (int) item.getX());

        // the palette moves to the right and back
        palette.findViewById(R.id.palette_arrow_right).performClick();
        // The right arrow realigns scroll_layout with its ALIGN_PARENT_RIGHT rule set to
        // RelativeLayout.TRUE and shows the left arrow, which the next click uses to move it back.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) palette.findViewById(R.id.scroll_layout)
                .getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(View.VISIBLE, palette.findViewById(R.id.palette_arrow_left).getVisibility());
        palette.findViewById(R.id.palette_arrow_left).performClick();

        // a screenshot picked from the gallery becomes the background and is kept for the profile
        File shot = new File(palette.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 80x48 PNG is written so the picked Uri points at a real, decodable image file.
            Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        palette.findViewById(R.id.screenshotButton).performClick();
        // The screenshot button starts an activity for a result. The test takes that request and
        // answers it with RESULT_OK and the file's Uri, as a gallery app would.
        Intent pick = shadowOf(palette).getNextStartedActivityForResult().intent;
        shadowOf(palette).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertTrue(root.getBackground() instanceof BitmapDrawable);
        // The database keeps exactly the picked file's path for this profile.
        assertEquals(shot.getPath(), NykoPreferences.getDatabase().getTouchScreenshotPath(profile));

        palette.findViewById(R.id.doneButton).performClick();
        assertTrue(palette.isFinishing());

        // reopened, the control is where it was left; moved again and cancelled, it stays there
        palette = Robolectric.buildActivity(TouchControlPaletteActivity.class).setup().get();
        root = (ViewGroup) palette.findViewById(R.id.touchRootView);
        PaletteItem again = placed(root);
        assertNotNull(again);
        assertEquals(700 - again.getWidth() / 2, (int) again.getX());
        assertEquals(300 - again.getHeight() / 2, (int) again.getY());
        // This move goes straight to the item, and Cancel then discards it, so the next instance
        // still has x = 700 - w/2.
        touch(again, MotionEvent.ACTION_MOVE, 600, 200);
        palette.findViewById(R.id.cancelButton).performClick();
        palette = Robolectric.buildActivity(TouchControlPaletteActivity.class).setup().get();
        assertEquals(700 - again.getWidth() / 2, (int) placed((ViewGroup) palette.findViewById(R.id.touchRootView)).getX());

        // Reset takes every control back into the palette
        palette.findViewById(R.id.resetButton).performClick();
        // After Reset, no PaletteItem is left as a direct child of the root.
        assertEquals(null, placed((ViewGroup) palette.findViewById(R.id.touchRootView)));
    }

    @Test
    public void aScreenshotPickedOnTheMappingScreenOpensThePalette() throws Exception {
        NykoPreferences.saveInt("lastProfileID", profile);
        ControllerActivity mapping = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        ProfileManager.get().setCurrentProfile(NykoPreferences.getDatabase().getProfile(profile));
        com.xtremelabs.nyko.common.Common.startImagePicker();
        Intent pick = shadowOf(mapping).getNextStartedActivityForResult().intent;
        File shot = new File(mapping.getFilesDir(), "game.png");
        shadowOf(mapping).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(shot.getPath(), NykoPreferences.getDatabase().getTouchScreenshotPath(profile));
        assertEquals(TouchControlPaletteActivity.class.getName(),
                shadowOf(mapping).getNextStartedActivity().getComponent().getClassName());
    }
}
