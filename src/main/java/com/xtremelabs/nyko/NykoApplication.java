/*
 * Performs one-time setup: it stores the application context, registers connection, button,
 * progress, firmware, error and playpad callbacks with Nyko, loads preferences, and uses a static
 * flag so repeat calls do nothing.
 */
package com.xtremelabs.nyko;

import android.content.Context;

import com.xtremelabs.nyko.callbacks.ButtonEventCallback;
import com.xtremelabs.nyko.callbacks.ErrorOccurred;
import com.xtremelabs.nyko.callbacks.FirmwareProgressCallback;
import com.xtremelabs.nyko.callbacks.GamepadConnectionCallback;
import com.xtremelabs.nyko.callbacks.NykoPlaypadConnectedCallback;
import com.xtremelabs.nyko.callbacks.ProgressUpdateCallback;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.sdk.callbacks.NykoServiceConnectedCallback;
import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

public class NykoApplication {
	/**
	 * Becomes true only at the end of initialize, so later calls skip every registration.
	 */
	static boolean initialized = false;
	/**
	 * Public and static so other code can reach the same instance registered as the gamepad
	 * connection-state callback.
	 */
	public static GamepadConnectionCallback gamepadConnectionCallback = new GamepadConnectionCallback();
	public static void initialize(Context context) {		
		if (!initialized) {
			NLog.d("NykoApplication : onCreate");
			
			// Uses the application context, which outlives any single activity passed in.
			ActivityHandler.setApplicationContext(context.getApplicationContext());
			Nyko.setServiceConnectedCallback(new NykoServiceConnectedCallback() {

				@Override
				public void onServiceConnected(NykoServiceInterface service) {
					NLog.d("NykoApplication : setServiceInterface");
					// Hands the connected service to the ServiceHandler singleton, where other
					// code reads it through ServiceHandler.get().
					ServiceHandler.get().setServiceInterface(service);
				}});
			
		    Nyko.setAnyGamepadConnectionStateCallback(gamepadConnectionCallback);
		    
		    Nyko.setAnyButtonActionCallback(new ButtonEventCallback());

		    Nyko.setProgressCallback(new ProgressUpdateCallback());

		    Nyko.setFirmwareProgressCallback(new FirmwareProgressCallback());

		    Nyko.setAnyErrorCallback(new ErrorOccurred());
		    
			Nyko.getCallbackManager().registerNykoPlaypadConnectedCallback(new NykoPlaypadConnectedCallback());
			
			NykoPreferences.initPreferences(context.getApplicationContext());
			
			// Set after all registrations and preference loading have run.
			initialized = true;
		}
	}
}
