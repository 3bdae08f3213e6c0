/*
 * Exercises the splash screen's hand-off to the game selector under Robolectric, with the
 * WebServer either stopped or started to decide which game list the selector ends up showing. Each
 * test starts Host first and the @After method stops it again. startFromSplash chains the splash's
 * started intent into a real selector activity. shows polls the games list through Host.until
 * rather than checking once, since the lists are expected to arrive after setup returns.
 */
package com.xtremelabs.nyko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void stop() throws Exception {
        // Runs after every test, including failing ones, so Host is stopped before the next test
        // starts.
        Host.stop();
    }

    private HIDGameSelectorActivity startFromSplash() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Host.next yields the intent the splash started, and the assertion fails the test if it
        // leads anywhere but the selector. That same intent then builds the selector, so it
        // receives whatever extras the splash put in it.
        Intent next = Host.next(splash);
        assertEquals(HIDGameSelectorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HIDGameSelectorActivity.class, next).setup().get();
    }

    private static boolean shows(final Activity selector, final String game) throws Exception {
        // Returns false rather than throwing when the game never appears, which is why every
        // caller wraps it in assertTrue.
        return Host.until(() -> Host.texts(selector.findViewById(R.id.gamesList)).contains(game));
    }

    @Test
    public void leavingTheSplashWithBackOpensNothing() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume().get();
        splash.onBackPressed(); // before the lists arrive and before the timer ends
        Host.run(5000); // past the splash's 4.5 s
        // Null here means the splash started no activity at all after back, even with enough Host
        // time for its timer to have fired.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheSelectorShowsTheBuiltInGames() throws Exception {
        // With the server stopped, the selector is expected to fall back to the games it ships
        // with.
        WebServer.stop();
        HIDGameSelectorActivity selector = startFromSplash();
        assertTrue(shows(selector, "Meganoid"));
        assertTrue(shows(selector, "Samurai Vengeance 2"));
    }

    @Test
    public void theSplashSavesTheThreeListsAndTheSelectorShowsTheDownloadedOne() throws Exception {
        WebServer.start();
        HIDGameSelectorActivity selector = startFromSplash();
        for (String list : new String[] {"hid", "mouse", "keyboard"}) {
            // Each file is named after its list, e.g. hid_gamelist_download.json in the app's
            // files directory. The list name is the assertion message, so a failure says which of
            // the three is missing.
            assertTrue(list, new File(selector.getFilesDir(), list + "_gamelist_download.json").isFile());
        }
        assertTrue(shows(selector, "Star Pilot"));
        List<String> shown = Host.texts(selector.findViewById(R.id.gamesList));
        assertTrue(shown.contains("Example Studio"));
        // A built-in game being absent shows the downloaded list replaced the built-in one rather
        // than being merged into it.
        assertFalse(shown.contains("Samurai Vengeance 2"));

        // a game that is not installed shows the icon downloaded from its URL (stubs/web/icons)
        final View tile = Host.find(selector.findViewById(R.id.gamesList), "Star Pilot");
        // The icon is looked up through the tile's parent, the row that holds both the title and
        // listItemImage.
        final ImageView icon = (ImageView) ((View) tile.getParent()).findViewById(R.id.listItemImage);
        assertTrue(Host.until(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null));
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Reading the pixel at (32,32) checks the actual bitmap decoded from the served icon, not
        // just that some drawable was set.
        assertEquals(0xFFE67814, bitmap.getPixel(32, 32));
    }
}
