/*
 * Provides the Android side that the tests rely on, plus helpers over Robolectric. start resets
 * the app's static state, grants Bluetooth permissions, turns the adapter on and registers a
 * created NykoService, so the app's bindService calls receive its binder. stop destroys that
 * service and clears pads and the web server. until, run and idle pump the main looper while
 * background threads work. The remaining helpers find views, dialogs, activities and values for
 * assertions.
 */
package com.xtremelabs.nyko;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.keyboard.NykoGamepadIme;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.sdk.service.NykoService;
import com.xtremelabs.nyko.views.NykoQuadrantButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlayPad;
import standin.WebServer;

/**
 * Plays Android's part for the start and the tests: Bluetooth on, NykoService created and its
 * binder handed to the app's binds, the main looper run while the app works.
 */
public class Host {

    /**
     * The service created by start, kept so stop can destroy it; null between tests.
     */
    private static ServiceController<NykoService> service;

    public static NykoService start(Application app) {
        // each test is a new start of the app's process, whose statics Robolectric keeps
        NykoApplication.initialized = false;
        ReflectionHelpers.setStaticField(NykoPreferences.class, "nykoDB", null);
        ReflectionHelpers.setStaticField(NykoPreferences.class, "focusedNykoButton", null);
        ReflectionHelpers.setStaticField(ServiceHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(Nyko.class, "nykoServiceInterface", null);
        Common.displayCheckBox = Common.displayCheckBoxUnlock = true;
        PlayPad.reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME"); // the device's own keyboard
        // The service is created once here and its binder is registered for the NykoService
        // component. Every bind the app makes during the test therefore reaches this same
        // instance.
        service = Robolectric.buildService(NykoService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NykoService.class), service.get().onBind(new Intent()));
        return service.get();
    }

    /**
     * Ends the service, as Android does when the app is gone, and takes the pads away; the app's
     * reading threads get a moment to see their connections close.
     */
    public static void stop() throws InterruptedException {
        if (service != null) {
            service.destroy();
            service = null;
        }
        WebServer.stop();
        PlayPad.reset();
        Thread.sleep(500);
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked at least once even if the deadline has passed. The looper is
        // idled before each check, so queued UI work is applied first.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The real sleep gives background threads time to progress. SystemClock.sleep advances
            // Robolectric's clock, so delayed messages on the main looper come due.
            Thread.sleep(20);
            SystemClock.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The last dialog shown. */
    public static AlertDialog latest() {
        // Null when no alert dialog has been shown since the last clearDialogs.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the last dialog shown, and runs what the press queued. */
    public static void answer(int button) {
        latest().getButton(button).performClick();
        idle();
    }

    /** Forgets the dialogs shown so far. */
    public static void clearDialogs() {
        // Both shadows are reset, so latest() and ShadowDialog.getShownDialogs() start empty.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
    }

    /** Runs what the main looper has queued, as a dialog's button click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, as the app's background work goes on. */
    public static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only at the deadline, so this pumps the looper for millis.
        // until's own 10 s limit caps it, so run(15000) returns after about 10 s.
        until(() -> System.currentTimeMillis() >= end);
    }

    /** The next activity that this one starts, waited for. */
    public static Intent next(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out. The result is null
        // if nothing is started within the 10 s limit.
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The text view under the view that shows the text. */
    public static TextView find(View view, String text) {
        // Searches depth-first, parent before children, and returns the first exact match, or null
        // when none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition stops the descent at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The wanted values in the order they first appear in the list. */
    public static List<Integer> subsequence(List<Integer> list, Integer... wanted) {
        // Matches greedily in order. For list [3, 1, 2, 1, 3] and wanted 1, 3 it returns [1, 3];
        // for wanted 2, 1, 5 it returns [2, 1]. A result shorter than wanted means the full order
        // was not found.
        List<Integer> found = new ArrayList<Integer>();
        int next = 0;
        for (Integer value : list) {
            if (next < wanted.length && value.equals(wanted[next])) {
                found.add(value);
                next++;
            }
        }
        return found;
    }

    /** The quadrant button that maps the pad's input with this press code. */
    public static NykoQuadrantButton quadrantButton(View view, int codeDown) {
        // Same depth-first search as find, matched on getCodeDown instead of text.
        if (view instanceof NykoQuadrantButton && ((NykoQuadrantButton) view).getCodeDown() == codeDown) {
            return (NykoQuadrantButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NykoQuadrantButton found = quadrantButton(((ViewGroup) view).getChildAt(i), codeDown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text shown under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // isShown also requires every ancestor to be visible, so text inside hidden containers is
        // left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** An activity with a plain text field that the input method types into. */
    public static EditText field(NykoGamepadIme ime) {
        // A plain activity holding only the field, set up so that the field can take focus.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText field = new EditText(other);
        other.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.other";
        // the system's part: the field's connection, delivering key events to the field on its thread
        ReflectionHelpers.setField(ime, "mStartedInputConnection",
                new InputConnectionWrapper(field.onCreateInputConnection(info), true) {
                    @Override
                    public boolean sendKeyEvent(KeyEvent event) {
                        // Key events are posted to the field's handler, so they arrive once the
                        // main looper is idled.
                        return field.post(() -> field.dispatchKeyEvent(event));
                    }
                });
        // Started after the connection is in place, so the input method sees the field from the
        // start.
        ime.onStartInputView(info, false);
        ReflectionHelpers.setField(ime, "mDecorViewVisible", true); // the system shows the keyboard
        return field;
    }
}
