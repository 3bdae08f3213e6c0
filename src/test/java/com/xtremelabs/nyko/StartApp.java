/*
 * Walks the app from its launcher activity through up to five activities, following the intent
 * each one starts via Host.next, and saves a PNG of every screen. Host and the WebServer are
 * started, and the PlayPad is marked bonded, before the first activity is built, so every screen
 * already sees them.
 */
package com.xtremelabs.nyko;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PlayPad;
import standin.WebServer;

/**
 * The start: runs the app as Android would under Robolectric, with the web stand-in serving and
 * a stand-in PlayPad Pro paired, from the manifest's launcher activity through each activity it
 * starts, and writes a picture of each screen to target/screens/. Run it with: mvn test -Dtest=StartApp (the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        WebServer.start();
        PlayPad.pro().bonded = true;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // The walk stops when an activity starts nothing (Host.next gives null) or after the fifth
        // screen, so a cycle of activities cannot loop forever.
        for (int n = 1; intent != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Two seconds of Host time let posted and delayed work settle, so the picture shows
            // the screen after it has filled in.
            Host.run(2000);
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size from the w800dp-h480dp-land
            // qualifier; a view with zero width or height would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // Files are numbered in visit order, e.g. 1-<ActivityName>.png, so the folder sorts in
            // the order the app was walked.
            File file = new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality argument of 100 is ignored for PNG, which is lossless.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + file);
            intent = Host.next(activity);
        }
    }
}
