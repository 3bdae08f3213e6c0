package com.xtremelabs.nyko.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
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
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.common.Constants;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.NykoSharedPreferences;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.reprogram.ControllerComponent;
import com.xtremelabs.nyko.sdk.reprogram.Reprogrammer;
import com.xtremelabs.nyko.sdk.service.NykoClientInterface;
import com.xtremelabs.nyko.sdk.service.NykoService;
import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

/**
 * This is the main class of the API that contains all of the functionality
 * of the Nyko API.
 * <p>
 * How to integrate:
 * <p> 1. Use Nyko.bindToNykoService(this) when your activity is created to bind to the Nyko service.
 * <br> 2. In the onDestroy of your activity, call Nyko.unbindFromNykoService() to unbind from the service.
 */
public class Nyko {
    /**
     * @hide
     */
    private static Application currentlyBoundApplication;

    /**
     * @hide
     */
    private static NykoCallbackManager callbackManager = new NykoCallbackManager();

    /**
     * Reference to the bound Nyko Service interface
     */
    private static NykoServiceInterface nykoServiceInterface;

    // The NykoClientInterface that we register as a callback from the Nyko Service
    /**
     * @hide
     */
    private static NykoClientInterface.Stub nykoClientInterface = new NykoClientInterface.Stub() {
        /**
         * Analog data has been received from the gamepad
         *
         * @param axis     The axes code of the joystick
         * @param value    The position of the joystick
         * @param leftAxis Did the movement occur on the left or right joystick?
         */
        public void notifyAnalogChange(int axis, int value, boolean leftAxis) {
            // When the service runs in another process, these methods are called on a binder
            // thread, so every callback reached from this stub should not assume the main thread.
            NLog.d("Client - Analog data received for "
                    + (leftAxis ? "LEFT" : "RIGHT") + "_ANALOG - axis: " + axis + ", value: " + value);
            // The side is chosen by the flag alone; the axis code is passed through unchanged to
            // whichever side's callbacks the flag selects.
            if (leftAxis)
                callbackManager.notifyLeftAnalogCallbacks(axis, value);
            else
                callbackManager.notifyRightAnalogCallbacks(axis, value);
        }

        /**
         * @param nykoKeyCode The current key code from the Nyko library
         * @param action      The action from the motion event
         */
        public void notifyButtonPressEvent(int nykoKeyCode, int action) {
            // Every press or release from the service is wrapped in a new NykoKeyEvent, and the
            // callback manager decides which registered callbacks receive it.
            callbackManager.notifyKeyPressCallbacks(new NykoKeyEvent(nykoKeyCode, action));
        }

        /**
         * A change in the connection state of the gamepad has occured.
         *
         * @param state The state that the gamepad has changed into.
         */
        public void notifyGamepadConnectionStateChanged(int state) {
            NLog.d("Client - Gamepad connection state change received - change: " + state);
            callbackManager.notifyGamepadConnectionStateChangeCallbacks(state);
        }

        // The error code is forwarded unchanged, so callbacks registered for that code with
        // setErrorCallback can match it; only the code is logged here.
        public void notifyError(int errorCode, String errorMessage) {
            NLog.d("Client - Error has occured in the service: " + errorCode);
            callbackManager.notifyErrorCallbacks(errorCode, errorMessage);
        }

        @Override
        public void notifyServiceConnection(boolean connected)
                throws RemoteException {
            // These go to the same service-state callbacks that onServiceConnected and
            // unbindFromService use, so clients see one stream of true and false values.
            NLog.d("Service connection state changed: Connected? : " + connected);
            callbackManager.notifyServiceStateCallbacks(connected);
        }

        @Override
        public void notifyLogMessage(String msg, String deviceName,
                boolean hidMode)
                throws RemoteException {

            callbackManager.notifyLogMessageCallbacks(msg, deviceName, hidMode);
        }

        @Override
        public void notifyPlaypadConnected(int playpad) throws RemoteException {
            callbackManager.notifyNykoPlaypadConnected(playpad);

        }

        @Override
        public void notifyProgressCallback(boolean status,
                ProgressState state) throws RemoteException {

            callbackManager.notifyProgressCallback(status, state);
        }

        @Override
        public void notifyFirmwareProgressCallback(int progress) throws RemoteException {
            // The progress value is forwarded as given; no range is checked here.
            callbackManager.notifyFirmwareProgressCallback(progress);
        }
    };

    /**
     * The connection used to bind to the Nyko Service.
     * @hide
     */
    public static NykoServiceConnection mConnection = new NykoServiceConnection();

    /**
     * Asks the service to hold the screen lock. Any failure, including a call made before the
     * service is connected, is only printed, so the caller never learns whether the lock was
     * taken.
     */
    public static void acquireScreenLock() {
        try {
            nykoServiceInterface.turnOnScreenLock(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of acquireScreenLock: the same service call with false.
     */
    public static void releaseScreenLock() {
        try {
            nykoServiceInterface.turnOnScreenLock(false);
        } catch (Exception e) {
            NLog.d("Unable to release :" + e);
            e.printStackTrace();
        }
    }

    /**
     * Queries the Nyko Service for the currently connected controller type.
     *
     * @return The integer corresponding to the connected playpad, or the unknown type if it cannot be determined.
     */
    public static int getConnectedControllerType() {
        int connected;
        try {
            NLog.d("ControllerType: Service interface: " + nykoServiceInterface);
            // The null check keeps this usable before binding completes; it reports UNKNOWN
            // instead of throwing.
            connected = nykoServiceInterface == null ? Constants.ControllerType.UNKNOWN.toInt()
                    : nykoServiceInterface.getConnectedPlaypad();
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failing remote call is also reported as UNKNOWN, so callers cannot tell an
            // unreachable service from an unrecognised controller.
            connected = Constants.ControllerType.UNKNOWN.toInt();
        }
        return connected;
    }

    /**
     * Provides convenience access to the NykoServiceInterface.
     *
     * @return an instance of the currently bound NykoServiceInterface
     */
    public static NykoServiceInterface getServiceInterface() {
        // Null until onServiceConnected has run; nothing in this class resets it to null
        // afterwards, including unbinding.
        return nykoServiceInterface;
    }

    /**
     * @return true if the service is bound and connected, false otherwise
     */
    public static boolean isBoundAndConnected() {
        boolean connected = false;
        // Both checks are needed because nykoServiceInterface stays set after
        // unbindFromNykoService; only the cleared application shows that the client is no longer
        // bound.
        if (currentlyBoundApplication != null && nykoServiceInterface != null) {
            try {
                connected = nykoServiceInterface.isConnected();
            } catch (RemoteException e) {
            }
        }
        // Stays false when the remote call throws.
        return connected;
    }

    /**
     * Binds to the Nyko Service, a remote service that communicates with the Nyko gamepad.
     * Binding is done through the application of the given activity; an application
     * already bound and connected is not bound again.
     *
     * <pre class="prettyprint">
     *  Nyko.bindToNykoService(this);
     * </pre>
     *
     * @param activity
     *            A reference to the activity to which the service is being bound. This may not be null
     * @return true if the service was bound or is already bound and connected, false otherwise
     */
    public static boolean bindToNykoService(Activity activity) {
        boolean isBound = false;
        // These two initialisations run on every call, including the early return for an
        // application that is still connected.
        NykoSharedPreferences.initPreferences(activity);
        BluetoothInstance.initInstance();
        // activity is null
        if (activity == null) {
            // Code 30 marks a failed bind request; the same code is used when bindService throws
            // below.
            getCallbackManager()
                    .notifyErrorCallbacks(NykoErrors.ERROR_SERVICE_BIND, "Activity cannot be null");

        } else {
            // Same application bound again while the nyko service is still connected
            if (currentlyBoundApplication != null)
                if (currentlyBoundApplication == activity.getApplication())
                    try {
                        // The early return happens only while the service still reports a
                        // connection; a bound but disconnected service falls through and is bound
                        // again with the same mConnection.
                        if (nykoServiceInterface != null && nykoServiceInterface.isConnected()) {
                            NLog.d("client already already bound because it's still connected............");
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            // unbinds the old client before binding a new one
            if (currentlyBoundApplication != null) {
                // Only a different application is unbound here; the same application is bound
                // again without unbinding first.
                if (activity.getApplication() != currentlyBoundApplication) {
                    NLog.d("Unbinding old client: "
                            + currentlyBoundApplication.getApplicationInfo().name);
                    // Unbinding the old application here does not fire service-state callbacks,
                    // unlike unbindFromService.
                    currentlyBoundApplication.unbindService(mConnection);
                }
            }
            // The application is recorded before bindService, so it stays recorded even if binding
            // returns false or throws.
            currentlyBoundApplication = activity.getApplication();
            try {
                NLog.d("Trying to bind to new client: "
                        + currentlyBoundApplication.getClass()
                            .getCanonicalName());

                // BIND_AUTO_CREATE starts the service if it is not running. A true result only
                // means the request was accepted; nykoServiceInterface is set later, in
                // onServiceConnected.
                isBound = currentlyBoundApplication.bindService(new Intent(
                        NykoService.class.getName()).setPackage(Constants.NYKO_APP_PACKAGE), mConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                getCallbackManager().notifyErrorCallbacks(NykoErrors.ERROR_SERVICE_BIND, e.toString());
            }
        }
        return isBound;
    }

    /**
     * Clears the reference to the old client.
     */
    public static void clearOldClient() {
        // Forgets the application without unbinding it, so a later bindToNykoService will not
        // unbind it either.
        currentlyBoundApplication = null;
    }

    /**
     * Answered by the service; false before the service interface is connected.
     */
    public static boolean isNykoAppPresent() {
        boolean present = false;
        try {
            present = nykoServiceInterface != null && nykoServiceInterface.isNykoAppPresent();
        } catch (RemoteException e) {
            e.printStackTrace();
            present = false;
        }
        return present;
    }

    /**
     * To be called when the game activity is destroyed
     */
    public static void unbindFromNykoService() {
        // The unbind must come before the field is cleared; clearing first would pass null and
        // skip the unbind.
        unbindFromService(currentlyBoundApplication);

        currentlyBoundApplication = null;
    }

    /**
     * Unbinds the service from the specified application
     *
     * @param application The application you wish to unbind from
     */
    private static void unbindFromService(Application application) {
        if (application != null) {
            try {
                // Android does not call onServiceDisconnected for an explicit unbind, so this
                // false is the only notice clients get. It is sent only when unbindService returns
                // without throwing.
                application.unbindService(mConnection);
                // notify out to clients of this
                getCallbackManager().notifyServiceStateCallbacks(false);
            } catch (Exception e) {
                NLog.d("Nyko unbindFromService(): Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * To be called AFTER the binding process has been completed to establish a connection to the service
     */
    public static void connect() {
        // START is reported before the remote call, so it is sent even when connecting fails.
        Common.updateProgress(true, ProgressState.START);
        try {
            // Must follow onServiceConnected; a null interface lands in the generic catch and is
            // only logged.
            nykoServiceInterface.connect();
        } catch (RemoteException e) {
            NLog.d("Nyko connect(): RemoteException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            NLog.d("Nyko connect(): Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no service interface is set or the call fails; failures also reach error
     * callbacks with ERROR_SERVICE_GAMEPAD_DISCONNECTED.
     */
    public static boolean disconnect() {

        boolean disconnected = false;
        if (nykoServiceInterface != null) {
            try {
                disconnected = nykoServiceInterface.disconnect();
            } catch (Exception e) {
                getCallbackManager().notifyErrorCallbacks(NykoErrors.ERROR_SERVICE_GAMEPAD_DISCONNECTED, e.toString());
                e.printStackTrace();
            }
        }
        return disconnected;
    }

    /**
     * Used to determine if the service is connected or not.
     *
     * @return true if we are connected to the service, false otherwise
     */
    public static boolean isConnected() {
        boolean connected = false;
        // Unlike isBoundAndConnected, only the interface is checked, not whether an application is
        // still bound.
        if (nykoServiceInterface != null) {
            try {
                connected = nykoServiceInterface.isConnected();
            } catch (Exception e) {
                NLog.d("Nyko isConnected(): Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return connected;
    }

    /**
     * Sets a NykoKeyEventCallback to fire when the Nyko or Keyboard key code specified by the action has occured.
     * <p> <br>Example - setButtonActionCallback(NYKO_KEY_CODE, KeyEvent.KEYCODE_BUTTON_A, callback)
     *
     * @param nykoKeyCode     The key code associated with the action that you want a callback to fire for.
     * @param keyboardKeyCode
     * @param callback        The callback to fire upon the action occurring.
     */
    public static void setButtonActionCallback(int nykoKeyCode,
            int keyboardKeyCode, NykoKeyEventCallback callback) {
        // Registration is keyed by both key codes, so removeButtonActionCallback must be given the
        // same pair.
        callbackManager.registerButtonActionCallback(nykoKeyCode,
                keyboardKeyCode, callback);
    }

    /**
     * Removes the NykoKeyEventCallback registered for the given Nyko and Keyboard key codes.
     * <p> <br>Example - removeButtonActionCallback(NYKO_KEY_CODE, KeyEvent.KEYCODE_BUTTON_A)
     *
     * @param nykoKeyCode     The key code associated with the action that the callback was registered for.
     * @param keyboardKeyCode
     */
    public static void removeButtonActionCallback(int nykoKeyCode,
            int keyboardKeyCode) {
        callbackManager
            .unregisterButtonActionCallback(nykoKeyCode, keyboardKeyCode);
    }

    /**
     * Sets a NykoKeyEvent Callback when any button or stick event occurs
     *
     * @param callback
     */
    public static void setAnyButtonActionCallback(NykoKeyEventCallback callback) {
        callbackManager.registerAnyButtonActionCallback(callback);
    }

    /**
     * Removes the callback for any button or stick event
     */
    public static void removeAnyButtonActionCallback() {
        callbackManager.unregisterAnyButtonActionCallback();
    }

    /**
     * Performs any pending cleanup operations. Namely, disconnecting from the service.
     */
    public static void cleanup() {
        // Bluetooth listeners are removed and polling is stopped before the service disconnect.
        // The service is not unbound here; unbindFromNykoService is still needed.
        try {
            if (BluetoothInstance.get() != null) {
                BluetoothInstance.get().unregisterListeners();
            }
            // Polling is stopped through a shared flag in Common.
            Common.setRunPollingThread(false);
            try {
                disconnect();
            } catch (Exception e) {
                getCallbackManager().notifyErrorCallbacks(NykoErrors.ERROR_UNPAIRING, e.toString());
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the Bluetooth listeners.
     */
    static public void unregisterListeners() {
        // Does nothing when no Bluetooth instance exists.
        if (BluetoothInstance.get() != null) {
            BluetoothInstance.get().unregisterListeners();
        }
    }

    /**
     *
     * Registers the Bluetooth listeners if they are not registered yet.
     *
     * @throws Exception
     *            Thrown if the listeners are unable to register.
     */
    public static void registerListeners() throws Exception {
        if (BluetoothInstance.get() != null) {
            // The registered check keeps repeated calls from registering the listeners twice.
            if (!BluetoothInstance.get().areListenersRegistered()) {

                BluetoothInstance.get().registerListeners();
            }
        }

    }

    /**
     * Sets a callback for when the NykoPlaypad connects
     *
     * @param callback The callback to fire upon the connection occurring.
     */
    public static void setNykoPlaypadConnectedCallback(
        NykoPlaypadConnectedCallback callback) {
        callbackManager.registerNykoPlaypadConnectedCallback(callback);
    }

    /**
     * Unsets the NykoPlaypadConnected callback
     */
    public static void removeNykoPlaypadConnectedCallback() {
        callbackManager.unregisterNykoPlaypadConnectedCallback();
    }

    /**
     * Sets a callback for the Left Joystick
     *
     * @param callback The callback to fire upon movement of the joystick occurring.
     */
    public static void setLeftJoystickCallback(NykoAnalogCallback callback) {
        callbackManager.registerLeftJoystickCallback(callback);
    }

    /**
     * Unsets the left Joystick callback
     */
    static public void removeLeftJoystickCallback() {
        callbackManager.unregisterLeftJoystickCallback();
    }

    /**
     * Sets a callback for the Right Joystick
     *
     * @param callback The callback to fire upon movement of the joystick occurring.
     */
    public static void setRightJoystickCallback(NykoAnalogCallback callback) {
        callbackManager.registerRightJoystickCallback(callback);
    }

    /**
     * Unsets the right Joystick callback
     */
    static public void removeRightJoystickCallback() {
        callbackManager.unregisterRightJoystickCallback();
    }

    /**
     * Sets a callback for any Connection State Change
     *
     * @param callback
     */
    static public void setAnyGamepadConnectionStateCallback(
        NykoGamepadConnectionCallback callback) {
        callbackManager.registerAnyConnectionStateCallback(callback);
    }

    /**
     * Unsets the any Connection State Change callback
     */
    static public void removeAnyGamepadConnectionStateCallback() {
        callbackManager.unregisterAnyConnectionStateCallback();
    }

    /**
     * Sets a callback for the specified error code
     *
     * @param errorCode The error code to register the callback for
     * @param callback  The callback to be registered
     */
    static public void setErrorCallback(int errorCode, NykoErrorCallback callback) {
        // Codes raised in this class are 30 for bind failures, 45 for disconnect failures and 80
        // for cleanup failures.
        callbackManager.registerErrorCallback(errorCode, callback);
    }
    
    static public void setProgressCallback(NykoProgressCallback callback) {
        callbackManager.registerProgessCallback(callback);
    }
    
    static public void setFirmwareProgressCallback(NykoFirmwareUpdateProgressCallback callback) {
        callbackManager.registerFirmwareCallback(callback);
    }

    /**
     * Removes the callback for the specified error code.
     */
    static public void removeErrorCallback(int errorCode) {
        callbackManager.unregisterErrorCallback(errorCode);
    }
    
    /**
     * Sets a callback for any error that has occurred in the library or service
     *
     * @param callback  The callback to be registered
     */

    static public void setAnyErrorCallback(NykoErrorCallback callback) {
        callbackManager.registerAnyErrorCallback(callback);
    }

    /**
     * Unsets a callback for any Error Callback
     */

    static public void removeAnyErrorCallback() {
        callbackManager.unregisterAnyErrorCallback();
    }

    /**
     * Sets a callback for any service connection state change
     *
     * @param callback
     */
    static public void setServiceStateCallback(NykoServiceStateCallback callback) {
        callbackManager.registerServiceStateCallback(callback);
    }

    /**
     * Unregisters a service state change callback
     */
    static public void removeServiceStateCallback() {
        callbackManager.unregisterServiceStateCallback();
    }

    static public void setLogMessageCallback(NykoLogMessageCallback callback) {
        callbackManager.registerLogMessageCallback(callback);

    }

    /**
     * Removes an existing LogMessage callback
     */
    static public void removeLogMessageCallback() {
        callbackManager.unregisterLogMessageCallback();
    }

    /**
     * Registers a callback that notifies the client when they are connected to
     * the Nyko Gaming service.
     *
     * @param callback
     *            The callback to fire when the client connects to the service.
     */
    static public void setServiceConnectedCallback(
        NykoServiceConnectedCallback callback) {
        callbackManager.registerServiceConnectedCallback(callback);
    }

    /**
     * Removes the callback that would've notified you once the client connected
     * to the Nyko Gaming Service.
     */
    static public void removeServiceConnectedCallback() {
        callbackManager.unregisterServiceConnectedCallback();
    }

    /**
     * @return The callback manager
     */
    static public NykoCallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Sets the callback manager for the client
     *
     * @param pCallbackManager
     */
    static public void setCallbackManager(NykoCallbackManager pCallbackManager) {
        // Replaces the manager for all later events, including those from the service stub;
        // callbacks registered before the swap stay with the previous manager.
        callbackManager = pCallbackManager;

    }

    /**
     * Request from the API to program the controller for the given key mappings,
     * then disconnects.
     *
     * @param componentMappings
     * @return Upon reprogram completion, a Boolean value indicating success or failure
     */
    public static boolean reprogram(HashMap<ComponentButtonId, ControllerComponent> componentMappings) {
        boolean success = false;
        // Packet building is outside the try, so its exceptions reach the caller. Both packets are
        // sent together in one remote call.
        Pair<ByteArrayBuffer, ByteArrayBuffer> packets = Reprogrammer.getProgramBytes(componentMappings);
        try {

            success = nykoServiceInterface.reprogram(packets.first.toByteArray(), packets.second.toByteArray());
            // The disconnect runs only when the reprogram call returns without throwing, whether
            // it reported success or failure; after an exception the controller stays connected.
            disconnect();

        } catch (Exception e) {
            NLog.d("Nyko reprogram(): Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Initiates the firmware upgrade process
     */
    public static void upgradeFirmware() {
        try {
            // No result is returned here; any progress the service reports arrives through
            // notifyFirmwareProgressCallback.
            nykoServiceInterface.upgradeFirmware();
        } catch (Exception e) {
            NLog.d("Nyko upgradeFirmware(): Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the firmware version of the connected Nyko Controller
     *
     * @return the firmware version
     */
    public static String getFirmwareVersion() {
        // The empty string is returned when the call fails or no service is connected; otherwise
        // the service's value is returned as is.
        String version = "";
        try {
            version = nykoServiceInterface.getFirmwareVersion();
        } catch (Exception e) {
            NLog.d("Nyko getFirmwareVersion(): Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Fires off a ping to the connected Nyko Controller
     */
    public static void pingController() {
        try {
            // Failures are only logged; nothing tells the caller whether the ping was sent.
            nykoServiceInterface.pingController();
        } catch (Exception e) {
            NLog.d("Nyko pingController(): Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A Class which handles the connecting to the Nyko Service.
     * The Nyko API uses this class to get access to the Service
     * interface which is needed to communicate with the service.
     */
    static public class NykoServiceConnection implements ServiceConnection {
        private boolean isConnected = false;
        private NykoServiceInterface serviceInterface;

        /**
         * Sets the outer static nykoServiceInterface, which every Nyko method uses, as well as
         * this object's own copy at the end.
         */
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            NLog.d("Nyko onServicedConnected()");
            isConnected = true;
            nykoServiceInterface = NykoServiceInterface.Stub
                    .asInterface(iBinder);
            NLog.d("Init NykoServiceInterface");
            // Service-connected callbacks run before registerCallback, so the client stub is not
            // yet registered with the service while they run.
            getCallbackManager().notifyServiceConnected(nykoServiceInterface);
            try {

                nykoServiceInterface.registerCallback(nykoClientInterface);

                // The true service state is sent only when registration succeeds.
                callbackManager.notifyServiceStateCallbacks(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The local copy is stored even if registration failed.
            setNykoServiceInterface(nykoServiceInterface);
        }

        public void onServiceDisconnected(ComponentName className) {
            NLog.d("ServiceConnection :: onServiceDisconnected was called");
            // Android calls this when the service connection is lost, not on unbindService. The
            // outer nykoServiceInterface is not cleared; only this object's getter starts
            // returning null.
            isConnected = false;

            getCallbackManager().notifyServiceStateCallbacks(false);

        }

        public NykoServiceInterface getNykoServiceInterface() {
            // Null after a disconnect even though the stored copy is kept, and set again by the
            // next onServiceConnected.
            if (!isConnected) {
                return null;
            }
            return serviceInterface;
        }

        public void setNykoServiceInterface(
                NykoServiceInterface nykoServiceInterface) {
            NLog.d("setting service interface: " + nykoServiceInterface);
            this.serviceInterface = nykoServiceInterface;
        }

        public boolean isConnected() {
            return isConnected;
        }
    }

}
