/*
 * Checks Nyko's binding to NykoService. A bind from a real activity must fire both connection
 * callbacks and expose the service's binder as the service interface. A bind with a null activity
 * must fail and report error 30 through the any-error callback. Host.start creates the service and
 * returns it, and the @After method stops Host.
 */
package com.xtremelabs.nyko.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.xtremelabs.nyko.Host;
import com.xtremelabs.nyko.sdk.callbacks.NykoServiceConnectedCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoServiceStateCallback;
import com.xtremelabs.nyko.sdk.service.NykoService;
import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NykoBindTest {

    @After
    public void stop() throws Exception {
        Host.stop();
    }

    @Test
    public void bindConnectsTheServiceAndANullActivityIsError30() throws Exception {
        Activity client = Robolectric.buildActivity(Activity.class).setup().get();
        // Android's part: create the service and hand its binder to the bind
        NykoService service = Host.start(client.getApplication());

        // The count of 2 matches the two callbacks registered below, so await succeeds only once
        // both have fired.
        final CountDownLatch connected = new CountDownLatch(2);
        Nyko.setServiceConnectedCallback(new NykoServiceConnectedCallback() {
            public void onServiceConnected(NykoServiceInterface serviceInterface) {
                connected.countDown();
            }
        });
        Nyko.setServiceStateCallback(new NykoServiceStateCallback() {
            public void onServiceConnected() {
                connected.countDown();
            }

            public void onServiceDisconnected() {
            }
        });
        assertTrue(Nyko.bindToNykoService(client));
        assertFalse(Nyko.isNykoAppPresent()); // asked before the bind has completed
        // The test runs on the main looper's thread, so the callbacks can only run when it is
        // idled here; awaiting without this would wait out the timeout.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        // assertSame proves Nyko hands out the very object that service.onBind returns.
        assertSame(service.onBind(null), Nyko.getServiceInterface());
        assertTrue(Nyko.getServiceInterface().hasBluetooth());

        final AtomicInteger code = new AtomicInteger();
        final CountDownLatch failed = new CountDownLatch(1);
        Nyko.setAnyErrorCallback(new com.xtremelabs.nyko.sdk.callbacks.NykoErrorCallback() {
            public void onError(int errorCode, String message) {
                code.set(errorCode);
                failed.countDown();
            }
        });
        // The null-activity bind must return false; the error itself is delivered to the callback
        // and awaited separately.
        assertTrue(!Nyko.bindToNykoService(null));
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        // The code reported for a null activity is exactly 30.
        assertEquals(30, code.get());
    }
}
