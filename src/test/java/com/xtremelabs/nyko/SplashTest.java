package com.xtremelabs.nyko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutNetworkTheSplashOpensTheSelectorWithTheBuiltInGames() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = Host.next(splash);
        assertEquals(HIDGameSelectorActivity.class.getName(), next.getComponent().getClassName());

        final HIDGameSelectorActivity selector =
                Robolectric.buildActivity(HIDGameSelectorActivity.class, next).setup().get();
        assertTrue(Host.until(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = Host.texts(selector.findViewById(R.id.gamesList));
                return shown.contains("Meganoid") && shown.contains("Samurai Vengeance 2");
            }
        }));
    }
}
