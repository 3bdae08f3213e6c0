/*
 * Keeps static references to the app's activities and application context so other code can reach
 * the current screen, resources and navigation without passing contexts around. Each activity
 * setter also records that activity as the most recent one, which getActivity prefers, and
 * setControllerActivity also hands the activity to ControllerActivityHandler. The start methods
 * launch from whatever getActivity returns. The controller variants first store a mode or profile
 * in ControllerActivityHandler. initPreference fills the default package-to-profile map in
 * Constants and then calls MappingManager.createHashMaps.
 */
package com.xtremelabs.nyko.ohandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.KeyEvent;

import com.xtremelabs.nyko.AdvancedSettingsActivity;
import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.TouchControlPaletteActivity;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.profile.ProfileMappings;
import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.util.HashMap;

/**
 * Class which keeps track of all the Activities currently instantiated by the
 * application and also their instances.
 */
public class ActivityHandler {
	static Context applicationContext;
	private static ControllerActivity controllerActivity;
	private static HIDGameSelectorActivity hidGameSelectorActivity;
	private static AdvancedSettingsActivity advancedSettingsActivity;
	private static TouchControlPaletteActivity touchControlPaletteActivity;
	/**
	 * Written by every activity setter, never by setApplicationContext; getActivity reaches its
	 * other checks only while this is null.
	 */
	private static Activity lastInstantiatedActivity = null;

	public static void setHIDGameSelectorActivity(HIDGameSelectorActivity hsa) {
		ActivityHandler.hidGameSelectorActivity = hsa;
		ActivityHandler.lastInstantiatedActivity = hsa;
	}

	public static HIDGameSelectorActivity getHIDGameSelectorActivity() {
		return hidGameSelectorActivity;
	}

	public static AdvancedSettingsActivity getAdvancedSettingsActivity() {
		return advancedSettingsActivity;
	}

	public static void setAdvancedGameSettingsActivity(AdvancedSettingsActivity asa) {
		ActivityHandler.advancedSettingsActivity = asa;
		ActivityHandler.lastInstantiatedActivity = asa;
	}

	public static void setControllerActivity(ControllerActivity activity) {
		ActivityHandler.controllerActivity = activity;
		ActivityHandler.lastInstantiatedActivity = activity;
		ControllerActivityHandler.setActivity(activity);
	}

	public static void setTouchControlPaletteActivity(TouchControlPaletteActivity activity) {
		try {
			// Only a different palette activity is finished; registering the same instance again
			// leaves it running.
			if (ActivityHandler.touchControlPaletteActivity != activity) {
				ActivityHandler.touchControlPaletteActivity.finish();
			}
		} catch (Exception e) {
			// No previous palette activity to finish
		}
		ActivityHandler.touchControlPaletteActivity = activity;
		ActivityHandler.lastInstantiatedActivity = activity;
	}

	public static TouchControlPaletteActivity getTouchControlPaletteActivity() {
		return touchControlPaletteActivity;
	}

	public static void initPreference(final Context context) {
		// Built as an anonymous HashMap subclass whose initializer block runs at once, reading the
		// captured context's resources, so the map is complete when it is assigned.
		Constants.packageNameToProfileMappings = new HashMap<String, HashMap<Integer, KeyEvent>>() {
			private static final long serialVersionUID = -1000589877539604454L;
			{
				// Entries 0 to 5 of default_packages are always read, so the array must hold at
				// least six items, and a seventh when touch is supported.
				TypedArray packages = context.getResources().obtainTypedArray(R.array.default_packages);
				put(packages.getString(0), ProfileMappings.SAMURAI_VENGEANCE_2_PROFILE);
				put(packages.getString(1), ProfileMappings.SONIC_PROFILE);
				put(packages.getString(2), ProfileMappings.GTA_PROFILE);
				put(packages.getString(3), ProfileMappings.CORDY_PROFILE);
				put(packages.getString(4), ProfileMappings.MEGANOID_PROFILE);
				put(packages.getString(5), ProfileMappings.TRIALXTREME_PROFILE);
				if (Common.isTouchSupported()) {
					put(packages.getString(6), ProfileMappings.TOUCH_PROFILE);
				}
				// The TypedArray is handed back to the system after the last read and must not be
				// used after this.
				packages.recycle();
			}
		};
		MappingManager.createHashMaps();

	}

	public static ControllerActivity getControllerActivity() {
		return controllerActivity;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(Context applicationContext) {
		ActivityHandler.applicationContext = applicationContext;
	}

	public static Resources getResources() {
		// With no application context set, resources come from getActivity(), so one of the two
		// must be available when this runs.
		return applicationContext == null ? getActivity().getResources() : applicationContext.getResources();
	}

	// Prefers the last instantiated activity, then falls back to any known activity that isn't finishing
	public static Activity getActivity() {
		// The isFinishing checks apply only to the fallbacks: the most recent activity is returned
		// even if it is finishing, and the touch palette is not among the fallbacks.
		return lastInstantiatedActivity != null ? lastInstantiatedActivity : (getControllerActivity() != null && !getControllerActivity()
				.isFinishing()) ? getControllerActivity() : (getHIDGameSelectorActivity() != null && !getHIDGameSelectorActivity().isFinishing()) ? (Activity) getHIDGameSelectorActivity() : (getAdvancedSettingsActivity() != null && !getAdvancedSettingsActivity()
				.isFinishing()) ? getAdvancedSettingsActivity() : null;
	}

	public static void startControllerActivity() {
		startActivity(getActivity(), ControllerActivity.class);
	}

	public static void startAdvancedSettingsActivity() {
		startActivity(getActivity(), AdvancedSettingsActivity.class);
	}

	public static void startHIDGameSelectorActivity() {
		startHIDGameSelectorActivity(getActivity());
	}

	public static void startHIDGameSelectorActivity(Activity activity) {
		Intent i = new Intent(activity, HIDGameSelectorActivity.class);
		// With both flags, if a selector instance already exists in the task, the activities above
		// it are cleared and it receives the intent through onNewIntent instead of being
		// recreated.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(i);
	}

	public static void startTouchControlPaletteActivity() {
		startActivity(getActivity(), TouchControlPaletteActivity.class);
	}

	public static void startActivity(Context context, Class<?> c) {
		Intent i = new Intent(context, c);
		context.startActivity(i);
	}

	public static void startActivityFromPackage(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher entry, which is the case the toast reports.
		Intent i = pm.getLaunchIntentForPackage(packageName);
		if (i != null) {
			getActivity().startActivity(i);
		} else {
			Common.toast("This app has been removed from your system. Cannot launch.");
		}

	}

	public static void startControllerActivityInNewProfileMode() {
		// Each of these launchers stores state in ControllerActivityHandler before the start call,
		// so it is already set when the activity launches.
		ControllerActivityHandler.setControllerInNewMode();
		startControllerActivity();
	}

	public static void startControllerActivityInNewMode() {
		// This launcher first acts on the controller activity that is already registered:
		// startInNewMode loads a fresh default profile into it, and only then is a new start
		// requested.
		ControllerActivityHandler.startInNewMode();
		startControllerActivity();
	}

	public static void startControllerActivityInNewDefaultProfileMode() {
		// The mode stored here is duplicate mode.
		ControllerActivityHandler.setControllerInDuplicateMode();
		startControllerActivity();
	}

	public static void startControllerActivityInEditMode() {
		ControllerActivityHandler.setControllerInEditMode();
		startControllerActivity();
	}

	public static void startControllerActivityInViewMode(ProfileStubBase profile) {
		// A null profile keeps whatever stub was set before; the mode is set to view either way.
		if (profile != null) {
			ControllerActivityHandler.setProfileStub(profile);
		}
		ControllerActivityHandler.setControllerInViewMode();
		startControllerActivity();
	}

	/**
	 * The stored references stay set after finish(), so getActivity can still return them.
	 */
	public static void finishAllActivities() {
		// Activities are finished in this fixed order, and null references are skipped.
		if (getControllerActivity() != null) {
			getControllerActivity().finish();
		}

		if (getAdvancedSettingsActivity() != null) {
			getAdvancedSettingsActivity().finish();
		}

		if (getTouchControlPaletteActivity() != null) {
			getTouchControlPaletteActivity().finish();
		}

		if (getHIDGameSelectorActivity() != null) {
			getHIDGameSelectorActivity().finish();
		}
	}

}
