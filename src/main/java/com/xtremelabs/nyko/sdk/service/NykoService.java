/*
 * Runs an Android bound service that lets client apps drive a Bluetooth gamepad and pushes gamepad
 * events back to them. onCreate hands the service to Common and sets up BluetoothInstance. Clients
 * bind to get the one binder, which forwards connect, unpair, reprogram and firmware calls to the
 * Bluetooth and reprogram classes. Clients also register callbacks there, and each notify method
 * fans an event out to all of them while holding the callback list's lock. On destroy, the service
 * releases the screen wake lock, tells clients the gamepad disconnected, and only then kills the
 * callback list.
 */
package com.xtremelabs.nyko.sdk.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.Constants;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.reprogram.FirmwareUpdater;
import com.xtremelabs.nyko.sdk.reprogram.Reprogrammer;

@SuppressLint("Registered")
public class NykoService extends Service {
	public static final int FROM_NYKO_APP = 1;
	public static final int FROM_CLIENT_APP = 2;
	public static final int ASK_USER = 3;
	public static final int PROFILE_PRIORITY = 0;

	private RemoteCallbackList<NykoClientInterface> callbackList;
	private PowerManager powerManager;
	private PowerManager.WakeLock mWakeLock;


	
	@Override
	public void onCreate() {
		super.onCreate();
		Common.setNykoService(this);
		BluetoothInstance.initInstance();
	}
	/**
	 * Creates the list lazily. Synchronizing on the service means two threads making the first
	 * call get the same list and neither registration is lost.
	 */
	protected synchronized RemoteCallbackList<NykoClientInterface> getRemoteCallbackList() {
		if (callbackList == null) {
			callbackList = new RemoteCallbackList<NykoClientInterface>();
		}
		return callbackList;
	}

	protected void clearRemoteCallbackList() {
		if (callbackList != null) {
			// kill unregisters every callback and makes this list refuse further registrations, so
			// the field is nulled to force a new list on the next use. Holding the list's lock, as
			// the notify methods do, lets a broadcast under way finish first.
			synchronized (callbackList) {
				callbackList.kill();
				callbackList = null;
			}
		}
	}
	
	/**
	 * Every bind gets this same instance, so controllerType and nykoAppPresent are shared by all
	 * clients rather than kept per client.
	 */
	private NykoServiceInterface.Stub nykoServiceBinder = new NykoServiceInterface.Stub() {
		
		// UNKNOWN until a pad connects and notifyNykoPlaypadConnected hands its type to setController.
		private int controllerType = Constants.ControllerType.UNKNOWN.toInt();
		// Any client may set this flag and any client reads the last value written; nothing resets
		// it.
		public boolean nykoAppPresent = false;

		public void connect() throws RemoteException {
			NLog.d("NykoServiceInterface.Stub :: connect () was called");
			BluetoothManager.connect();
		}
		
		public boolean disconnect() throws RemoteException {
			NLog.d("NykoServiceInterface.Stub :: disconnect () was called");
			// Returns whatever BluetoothManager.handleControllerDisconnected reports.
			return BluetoothManager.handleControllerDisconnected();
		}
		
		public boolean unpair() throws RemoteException {
			NLog.d("NykoServiceInterface.Stub :: unpair () was called");
			return BluetoothManager.unpair();
		}
		
		public void registerCallback(NykoClientInterface callback)
				throws RemoteException {
			NLog.d("NykoServiceInterface.Stub :: registerCallback (NykoClientInterface) was called; callback: " + callback);

			// A null callback is ignored rather than passed to the list.
			if (callback != null) {
				getRemoteCallbackList().register(callback);
			}
		}
		
		public void unregisterCallback(NykoClientInterface callback)
				throws RemoteException {
			NLog.d("NykoServiceInterface.Stub :: unregisterCallback (NykoClientInterface) was called; callback: " + callback);

			if (callback != null) {
				getRemoteCallbackList().unregister(callback);
			}
		}

		public boolean isConnected() throws RemoteException {
			return BluetoothManager.isConnectedToGamepad();
		}
		
		// Reports true only when the platform returns a default adapter; a null adapter or any
		// exception gives false.
		public boolean hasBluetooth() throws RemoteException {
			NLog.d("NykoServiceInterface.Stub :: hasBluetooth() was called");
			boolean result = false;
			try {
				BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (defaultBluetoothAdapter != null) {
					result = true;
				}
			} catch (Exception e) {
			}
			return result;
		}


		public void setNykoAppPresent(boolean isNykoApp)
				throws RemoteException {
			nykoAppPresent = isNykoApp;			
		}


		public boolean isNykoAppPresent() throws RemoteException {
			return nykoAppPresent;
		}


		public int getConnectedPlaypad() throws RemoteException {
			return controllerType;
		}


		// Called from notifyNykoPlaypadConnected, so getConnectedPlaypad returns the latest
		// connected pad's type.
		public void setController(int controllerType) {
			this.controllerType = controllerType;			
		}
		@Override
		public void upgradeFirmware() throws RemoteException {
			FirmwareUpdater.upgradeFirmware(getApplicationContext());
			
		}

		@Override
		public boolean reprogram(byte[] packet1, byte[] packet2) throws RemoteException {
			return Reprogrammer.reprogramController(packet1, packet2);
		}


		@Override
		public String getFirmwareVersion() throws RemoteException {
			return Reprogrammer.getFirmwareVersion();
		}
		@Override
		public void pingController() throws RemoteException {
			Reprogrammer.pingController();			
		}
		// The flag reads inversely: lock=true releases the wake lock so the screen may lock, and
		// lock=false acquires a full wake lock that keeps it on. For example, false, false, true
		// leaves the lock released, because it is not reference counted. The lock is built on the
		// first call of either kind.
		@Override
		public void turnOnScreenLock(boolean lock) throws RemoteException {
			NLog.d("Turning on screen lock" + lock);
			if(mWakeLock == null)
			{
			    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        @SuppressWarnings("deprecation")
				int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
		        mWakeLock = powerManager.newWakeLock(flags, "Nyko Playground");
		        // One release undoes any number of acquires, so the lock is either held or not.
		        mWakeLock.setReferenceCounted(false);
			}
			if(mWakeLock == null)
			{
			    NLog.d("MWakeLock is null");
			} else {
				// The isHeld check means a true call before any false call does nothing instead of
				// releasing a lock never acquired.
				if(lock && mWakeLock.isHeld()){
					mWakeLock.release();
					NLog.d("screen lock released");
				} else if (!lock){	
					mWakeLock.acquire();
					NLog.d("screen lock acquired");
				}
			}
		}
	};	
	
	@Override
	public IBinder onBind(Intent intent) {
		return nykoServiceBinder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanup();
	}
	
	/**
	 * Order matters: the disconnect notice must go out before clearRemoteCallbackList. Otherwise
	 * getRemoteCallbackList would build a fresh, empty list and no client would hear it.
	 */
	private void cleanup() {
		// A screen lock held by a client ends with the service.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		Nyko.cleanup();
		// gamepad disconnected
		notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_DEVICE_DISCONNECTED);
		clearRemoteCallbackList();
	}
	
	/**
	 * The type is stored before the broadcast, so a client that calls getConnectedPlaypad from its
	 * callback already sees the new value.
	 */
	public void notifyNykoPlaypadConnected(int controllerType) {
		try {
			nykoServiceBinder.setController(controllerType);
		} catch (RemoteException e) {
		}
		// Holding the list's lock lets only one broadcast run at a time, since RemoteCallbackList
		// refuses a second beginBroadcast before finishBroadcast. beginBroadcast returns the count
		// of callbacks captured for this pass.
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					// A RemoteException from one client, such as a dead process, is swallowed so
					// the rest still get the event.
					callback.notifyPlaypadConnected(controllerType);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			// Must pair with beginBroadcast; skipping it would make every later broadcast fail.
			getRemoteCallbackList().finishBroadcast();
		}
	}
	
	/**
	 * Passes the success flag and ProgressState to every registered client, using the same locked
	 * broadcast pattern.
	 */
	public void notifyNykoProgressCallback(boolean successful, ProgressState state) {
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyProgressCallback(successful, state);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
	}
	
	/**
	 * The percentage is forwarded as given, with no range check.
	 */
	public void notifyFirmwareProgressCallback(int percentComplete) {
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyFirmwareProgressCallback(percentComplete);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
	}
	
	/**
	 * Sent for each analog change it is handed, to all clients; leftAnalog tells which stick the
	 * axis and value belong to.
	 */
	public void notifyAnalogChange(int axis, int value, boolean leftAnalog) {
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyAnalogChange(axis, value, leftAnalog);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
		
	}

	/**
	 * Forwards a button and its state unchanged to every registered callback.
	 */
	public void notifyButtonPressEvent(int button, int buttonState) {
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyButtonPressEvent(button, buttonState);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
	}

	
	/**
	 * Relays a log line with the device name and HID-mode flag to every client.
	 */
	public void notifyLogMessage(String message, String deviceName, boolean hidMode) {
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyLogMessage(message, deviceName, hidMode);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
	}

	/**
	 * cleanup also calls this with NYKO_GAMEPAD_DEVICE_DISCONNECTED while the service is being
	 * destroyed.
	 */
	public void notifyGamepadConnectionStateChanged(int connectionState) {
		NLog.d("notifying from service of connection state change: " + connectionState);

		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyGamepadConnectionStateChanged(connectionState);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
	}
	
	/**
	 * Forwards an error code and message to every registered callback; a client that fails is
	 * skipped.
	 */
	public void notifyError(int code, String message) {
		synchronized (getRemoteCallbackList()) {
			int callBackCount = getRemoteCallbackList().beginBroadcast();

			for (int i = 0; i < callBackCount; i++) {
				try {
					NykoClientInterface callback = getRemoteCallbackList().getBroadcastItem(i);
					callback.notifyError(code, message);
				} catch (RemoteException e) {
					// NOOP
				}
			}

			getRemoteCallbackList().finishBroadcast();
		}
	}
	
	/**
	 * Toasts need a thread with a looper, so the toast is posted to the main looper. That makes
	 * the method callable from any thread, and it returns before the toast shows.
	 */
	public void sendToastMessage(final String message) throws RemoteException {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
		    @Override
		    public void run(){
			     Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		    }
		});
	}

}
