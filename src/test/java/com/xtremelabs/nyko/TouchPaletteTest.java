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

import java.io.File;
import java.io.FileOutputStream;

/** The touch palette: placing controls on a game's screenshot. */
@RunWith(RobolectricTestRunner.class)
public class TouchPaletteTest {

    private int profile;

    @Before
    public void start() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(HIDGameSelectorActivity.class).setup();
        NykoPreferences.getDatabase().saveGameProfile(new GameProfileStub("placeholder", "placeholder", 1));
        NykoProfile touch = new NykoProfile("Touch game", -777);
        touch.setGameID(1);
        NykoPreferences.getDatabase().saveMappingProfile(touch, false);
        ProfileManager.get().setCurrentProfile(touch);
        profile = touch.getProfileID();
    }

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static PaletteItem placed(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PaletteItem) {
                return (PaletteItem) root.getChildAt(i);
            }
        }
        return null;
    }

    private static PaletteItem firstInPalette(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof PaletteItem) {
                return (PaletteItem) child;
            } else if (child instanceof ViewGroup && firstInPalette((ViewGroup) child) != null) {
                return firstInPalette((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void controlsArePlacedOnAScreenshotAndSaved() throws Exception {
        ActivityController<TouchControlPaletteActivity> controller =
                Robolectric.buildActivity(TouchControlPaletteActivity.class).setup();
        TouchControlPaletteActivity palette = controller.get();
        ViewGroup root = (ViewGroup) palette.findViewById(R.id.touchRootView);

        // drag the first control out of the palette onto the screen
        PaletteItem item = firstInPalette((ViewGroup) palette.findViewById(R.id.buttonsAvailableScroller));
        touch(item, MotionEvent.ACTION_DOWN, 100, 100);
        touch(item, MotionEvent.ACTION_MOVE, 400, 300);
        touch(item, MotionEvent.ACTION_MOVE, 500, 300);
        touch(item, MotionEvent.ACTION_UP, 500, 300);
        assertEquals(root, item.getParent());
        assertEquals(500 - item.getWidth() / 2, (int) item.getX());

        // the palette moves to the right and back
        palette.findViewById(R.id.palette_arrow_right).performClick();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) palette.findViewById(R.id.scroll_layout)
                .getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(View.VISIBLE, palette.findViewById(R.id.palette_arrow_left).getVisibility());
        palette.findViewById(R.id.palette_arrow_left).performClick();

        // a screenshot picked from the gallery becomes the background and is kept for the profile
        File shot = new File(palette.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        palette.findViewById(R.id.screenshotButton).performClick();
        Intent pick = shadowOf(palette).getNextStartedActivityForResult().intent;
        shadowOf(palette).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertTrue(root.getBackground() instanceof BitmapDrawable);
        assertEquals(shot.getPath(), NykoPreferences.getDatabase().getTouchScreenshotPath(profile));

        palette.findViewById(R.id.doneButton).performClick();
        assertTrue(palette.isFinishing());

        // reopened, the control is where it was left; moved again and cancelled, it stays there
        palette = Robolectric.buildActivity(TouchControlPaletteActivity.class).setup().get();
        root = (ViewGroup) palette.findViewById(R.id.touchRootView);
        PaletteItem again = placed(root);
        assertNotNull(again);
        assertEquals(500 - again.getWidth() / 2, (int) again.getX());
        touch(again, MotionEvent.ACTION_MOVE, 600, 200);
        palette.findViewById(R.id.cancelButton).performClick();
        palette = Robolectric.buildActivity(TouchControlPaletteActivity.class).setup().get();
        assertEquals(500 - again.getWidth() / 2, (int) placed((ViewGroup) palette.findViewById(R.id.touchRootView)).getX());

        // Reset takes every control back into the palette
        palette.findViewById(R.id.resetButton).performClick();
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
