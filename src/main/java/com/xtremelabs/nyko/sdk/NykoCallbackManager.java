/*
 * Holds the listeners an app registers for gamepad buttons, joysticks, connection state, errors,
 * service state, log messages and update progress, and delivers each notify call to them on one
 * background thread. Register and unregister methods only store or clear a field or map entry on
 * the caller's thread. Each notify method queues a Runnable that reads those fields when it runs,
 * so the listeners called are the ones current at delivery, not at the notify call. Button, error
 * and connection-state events go first to a listener keyed by an int, then to a catch-all
 * listener; every other event has a single slot.
 */
package com.xtremelabs.nyko.sdk;

import android.annotation.SuppressLint;

import com.xtremelabs.nyko.sdk.callbacks.NykoAnalogCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoErrorCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoFirmwareUpdateProgressCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoGamepadConnectionCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoKeyEventCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoLogMessageCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoPlaypadConnectedCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoProgressCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoServiceConnectedCallback;
import com.xtremelabs.nyko.sdk.callbacks.NykoServiceStateCallback;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The int-keyed maps use HashMap with boxed Integer keys instead of Android's SparseArray, and
 * this annotation silences the lint warning about that choice.
 */
@SuppressLint("UseSparseArrays")
public class NykoCallbackManager {

    /**
     * Key listeners by gamepad button code; registerButtonActionCallback stores the same listener
     * in keyboardSpecificKeyCallbacks under its keyboard code.
     */
    private HashMap<Integer, NykoKeyEventCallback> nykoSpecificKeyCallbacks = null;
    private HashMap<Integer, NykoKeyEventCallback> keyboardSpecificKeyCallbacks = null;
    /**
     * One listener per error code or connection state; registering again for the same code
     * replaces the earlier listener.
     */
    private HashMap<Integer, NykoErrorCallback> specificErrorCallbacks = null;
    private HashMap<Integer, NykoGamepadConnectionCallback> specificConnectionStateCallbacks = null;
    private NykoAnalogCallback leftAnalogCallback = null;
    private NykoAnalogCallback rightAnalogCallback = null;
    private NykoKeyEventCallback allKeysCallback = null;
    private NykoGamepadConnectionCallback connectionStateCallback = null;
    private NykoErrorCallback allErrorsCallback = null;
    private NykoServiceStateCallback serviceStateCallback = null;
    private NykoServiceConnectedCallback serviceConnectedCallback = null;
    private NykoLogMessageCallback logMessageCallback = null;
    private NykoPlaypadConnectedCallback nykoPlaypadConnectedCallback = null;
    /**
     * These two have no initializer, so they start null like the other slots until
     * registerFirmwareCallback or registerProgessCallback sets them.
     */
    private NykoFirmwareUpdateProgressCallback firmwareCallback;
    private NykoProgressCallback progessCallback;

    public NykoCallbackManager() {
        nykoSpecificKeyCallbacks = new HashMap<Integer, NykoKeyEventCallback>();
        keyboardSpecificKeyCallbacks = new HashMap<Integer, NykoKeyEventCallback>();
        specificErrorCallbacks = new HashMap<Integer, NykoErrorCallback>();
        specificConnectionStateCallbacks = new HashMap<Integer, NykoGamepadConnectionCallback>();
        // A single worker thread means notify tasks run strictly in submission order and never
        // overlap, so a key-down is delivered before a key-up queued after it.
        threadPool = Executors.newFixedThreadPool(1);
    }

    /*
     * Use this method to set an action callback for a button on the Nyko Gamepad
     * or on the keyboard. When you press down on it the onKeyDown callback is
     * called, when you release it the onKeyUp callback is called. The
     * onKeyPressed callback is only called on a full button press (down AND up).
     */
    public void registerButtonActionCallback(int nykoButtonId, int keyboardButtonId, final NykoKeyEventCallback callback) {
        // A null listener is ignored and leaves any existing entry in place, unlike the
        // single-slot register methods, where null clears the slot.
        if (callback != null) {
            nykoSpecificKeyCallbacks.put(nykoButtonId, callback);
            keyboardSpecificKeyCallbacks.put(keyboardButtonId, callback);
        }
    }

    /*
     * Use this method to retrieve all button presses made on the Nyko Gamepad
     * device
     */
    public void registerAnyButtonActionCallback(final NykoKeyEventCallback callback) {
        // Passing null clears the slot, the same as unregisterAnyButtonActionCallback; every
        // single-slot register method in this class behaves this way.
        allKeysCallback = callback;
    }

    /*
     * Use this method to retrieve callbacks about the left joystick's aximuth
     * and value
     */
    public void registerLeftJoystickCallback(final NykoAnalogCallback callback) {
        leftAnalogCallback = callback;
    }

    /*
     * Use this method to retrieve callbacks about the right joystick's aximuth
     * and value
     */
    public void registerRightJoystickCallback(final NykoAnalogCallback callback) {
        rightAnalogCallback = callback;
    }

    /*
     * Use this method to register a callback for a specific gamepad connection
     * state
     */
    public void registerConnectionStateCallback(int connectionState, final NykoGamepadConnectionCallback callback) {
        if (callback != null) {
            specificConnectionStateCallbacks.put(connectionState, callback);
        }
    }

    /*
     * Use this method to register a callback for any gamepad connection state
     */
    public void registerAnyConnectionStateCallback(final NykoGamepadConnectionCallback callback) {
        connectionStateCallback = callback;
    }

    /*
     * Use this method to register for a specific error by registering it's
     * error code
     */
    public void registerErrorCallback(int errorCode, final NykoErrorCallback callback) {
        if (callback != null) {
            specificErrorCallbacks.put(errorCode, callback);
        }
    }

    /*
     * Use this method to register a callback for all NykoSDK errors
     */
    public void registerAnyErrorCallback(final NykoErrorCallback callback) {
        allErrorsCallback = callback;
    }

    /*
     * Use this method to register a callback for the service state (connected or disconnected)
     */
    public void registerServiceStateCallback(final NykoServiceStateCallback callback) {
        serviceStateCallback = callback;
    }

    /*
     * Use this method to register a callback for when a new log message is received.
     */
    public void registerLogMessageCallback(NykoLogMessageCallback logMessageCallback) {
        this.logMessageCallback = logMessageCallback;
    }

    /*
     * Use this method to register a callback for when you should be ready to interact with the service
     */
    public void registerServiceConnectedCallback(final NykoServiceConnectedCallback callback) {
        serviceConnectedCallback = callback;
    }

    /*
     * These methods are for unregistering callbacks registered above.
     */
    public void unregisterButtonActionCallback(int nykoButtonId, int keyboardButtonId) {
        // Each id is removed on its own. Ids from two separate registrations remove two unrelated
        // entries, and an id with no entry changes nothing.
        nykoSpecificKeyCallbacks.remove(nykoButtonId);
        keyboardSpecificKeyCallbacks.remove(keyboardButtonId);
    }

    public void unregisterLogMessageCallback() {
        logMessageCallback = null;
    }

    public void unregisterAnyButtonActionCallback() {
        allKeysCallback = null;
    }

    public void unregisterLeftJoystickCallback() {
        leftAnalogCallback = null;
    }

    public void unregisterRightJoystickCallback() {
        rightAnalogCallback = null;
    }

    public void unregisterConnectionStateCallback(int connectionState) {
        specificConnectionStateCallbacks.remove(connectionState);
    }

    public void unregisterAnyConnectionStateCallback() {
        connectionStateCallback = null;
    }

    public void unregisterErrorCallback(int errorCode) {
        specificErrorCallbacks.remove(errorCode);
    }

    public void unregisterAnyErrorCallback() {
        allErrorsCallback = null;
    }

    public void unregisterServiceStateCallback() {
        serviceStateCallback = null;
    }

    public void registerNykoPlaypadConnectedCallback(NykoPlaypadConnectedCallback callback) {
        nykoPlaypadConnectedCallback = callback;
    }

    public void unregisterNykoPlaypadConnectedCallback() {
        nykoPlaypadConnectedCallback = null;
    }

    public void unregisterServiceConnectedCallback() {
        serviceConnectedCallback = null;
    }

    private ExecutorService threadPool;

    public void notifyKeyPressCallbacks(final NykoKeyEvent event) {
        // The maps and listener fields are read inside the task on the worker thread, so a
        // listener registered or removed before the task runs is the one that takes effect.
        threadPool.execute(new Runnable() {
            public void run() {
                // Routing uses only the key code. The event's source type is never checked, so a
                // gamepad event is also looked up among keyboard ids.
                if (nykoSpecificKeyCallbacks.containsKey(event.getKeyCode())) {
                    notifyByAction(nykoSpecificKeyCallbacks.get(event.getKeyCode()), event);
                }

                // A listener registered with equal gamepad and keyboard ids, for example 19 and
                // 19, matches both here and above and receives the same event twice.
                if (keyboardSpecificKeyCallbacks.containsKey(event.getKeyCode())) {
                    notifyByAction(keyboardSpecificKeyCallbacks.get(event.getKeyCode()), event);
                }

                // The catch-all runs last, after any id-specific listener for the same event.
                if (allKeysCallback != null) {
                    notifyByAction(allKeysCallback, event);
                }
            }
        });
    }

    /**
     * The state is forwarded unchanged; there is only one listener slot, so the latest
     * registration receives it.
     */
    public void notifyNykoPlaypadConnected(final int state) {
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                if (nykoPlaypadConnectedCallback != null) {
                    nykoPlaypadConnectedCallback.onPlaypadConnected(state);
                }
            }
        });
    }

    /**
     * Each message queues its own task, so log listeners see messages in the order the notify
     * calls were made.
     */
    public void notifyLogMessageCallbacks(final String message, final String address, final boolean didSend) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (logMessageCallback != null) {
                    logMessageCallback.onLogMessageReceived(message, address, didSend);
                }
            }
        });
    }

    /**
     * The axis and value are passed straight through. Left and right joysticks have separate slots
     * but share the one queue, so their updates interleave in call order.
     */
    public void notifyLeftAnalogCallbacks(final int axis, final int value) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (leftAnalogCallback != null) {
                    leftAnalogCallback.onStateChanged(axis, value);
                }
            }
        });
    }

    public void notifyRightAnalogCallbacks(final int axis, final int value) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (rightAnalogCallback != null) {
                    rightAnalogCallback.onStateChanged(axis, value);
                }
            }
        });
    }

    public void notifyGamepadConnectionStateChangeCallbacks(final int connectionState) {
        threadPool.execute(new Runnable() {
            public void run() {
                // The listener for this exact state value runs first, then the catch-all, whose
                // call is also logged at debug level with the state number.
                if (specificConnectionStateCallbacks.containsKey(connectionState)) {
                    specificConnectionStateCallbacks.get(connectionState).onGamepadStateChanged(connectionState);
                }

                if (connectionStateCallback != null) {
                	NLog.d("Any state change: ".concat(String.valueOf(connectionState)));
                    connectionStateCallback.onGamepadStateChanged(connectionState);
                }
            }
        });
    }

    public void notifyErrorCallbacks(final int error, final String errorMessage) {
        threadPool.execute(new Runnable() {
            public void run() {
                // The specific error callback runs first, then the catch-all. With both
                // registered, both get the same code and message.
                // One lookup, so a callback unregistered meanwhile is skipped rather than null.
                NykoErrorCallback specific = specificErrorCallbacks.get(error);
                if (specific != null) {
                    specific.onError(error, errorMessage);
                }

                if (allErrorsCallback != null) {
                    allErrorsCallback.onError(error, errorMessage);
                }
            }
        });
    }

    public void notifyServiceStateCallbacks(final boolean serviceState) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (serviceStateCallback != null) {
                    // true selects onServiceConnected and false selects onServiceDisconnected; the
                    // service interface object reaches listeners only through
                    // notifyServiceConnected.
                    if (serviceState) {
                        serviceStateCallback.onServiceConnected();
                    } else {
                        serviceStateCallback.onServiceDisconnected();
                    }
                }
            }
        });
    }

    private void notifyByAction(final NykoKeyEventCallback callback, final NykoKeyEvent event) {
        // Does nothing when either argument is null.
        if (callback != null && event != null) {
            // An action outside the three constants matches no case, so only onKeyEvent fires. For
            // ACTION_PRESSED (10002), onKeyPressed runs and then onKeyEvent.
            switch (event.getAction()) {
                case NykoKeyEvent.ACTION_DOWN:
                    callback.onKeyDown(event.getKeyCode(), event);
                    break;

                case NykoKeyEvent.ACTION_UP:
                    callback.onKeyUp(event.getKeyCode(), event);
                    break;

                case NykoKeyEvent.ACTION_PRESSED:
                    callback.onKeyPressed(event.getKeyCode(), event);
                    break;
            }

            // onKeyEvent fires for every event that gets past the null check, after any
            // action-specific method, whatever the action value.
            callback.onKeyEvent(event.getKeyCode(), event);
        }
    }


    /**
     * Runs on the worker thread like every other notification, so the listener receives the
     * interface only after any earlier queued notifications have run.
     */
    public void notifyServiceConnected(final NykoServiceInterface connection) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (serviceConnectedCallback != null) {
                    serviceConnectedCallback.onServiceConnected(connection);
                }
            }
        });
    }

    public void registerProgessCallback(NykoProgressCallback callback) {
        this.progessCallback = callback;
    }

    public void registerFirmwareCallback(NykoFirmwareUpdateProgressCallback callback) {
        this.firmwareCallback = callback;
    }

    /**
     * The complete flag and state object are passed through as they are; nothing here interprets
     * them.
     */
    public void notifyProgressCallback(final boolean complete, final ProgressState state) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (progessCallback != null) {
                    progessCallback.onProgressChange(complete, state);
                }
            }
        });
    }

    /**
     * The int state goes to the listener unchanged, in queue order with all other notifications.
     */
    public void notifyFirmwareProgressCallback(final int state) {
        threadPool.execute(new Runnable() {
            public void run() {
                if (firmwareCallback != null) {
                    firmwareCallback.onProgressUpdate(state);
                }
            }
        });
    }
}
