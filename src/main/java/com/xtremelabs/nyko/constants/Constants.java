/*
 * Holds shared preference keys, ids and mutable static lookups, plus a contiguous run of pseudo
 * key codes from 0xFFF00 to 0xFFF11.
 */
package com.xtremelabs.nyko.constants;

import android.view.KeyEvent;

import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.util.HashMap;

/**
 * The app's constants. The CONST_ codes are the pseudo key codes that stand for mouse, gamepad
 * axis and touch outputs in a profile (MappingManager.characterToKeyCodeTranslation); JSON
 * profiles name them by field name.
 */
public class Constants {

	/** Preference key of the connected controller's type. */
	public static final String CONTROLLER_TYPE = "CONTROLLER_TYPE";

	/** Profile id of the system-mode profile. */
	public static final int ID_SYSTEM_MODE = -3;

	/** Profiles not tied to one game are stored under game id 1. */
	public static ProfileStubBase allGamesStub = new ProfileStubBase("All Games", 1);

	/** Built-in profiles by game package; set by ActivityHandler.initPreference. */
	public static HashMap<String, HashMap<Integer, KeyEvent>> packageNameToProfileMappings;

	/**
	 * KeyHelper.getKeyType classifies these codes by range: SCROLL_UP through MOUSE_CURSOR are
	 * mouse, AXIS_XY and AXIS_ZRZ are gamepad, and SWIPE_LEFT through SPEED_DECREASE are touch. A
	 * new code must be placed inside the right range, and renumbering shifts types.
	 */
	public static final int CONST_SCROLL_UP = 0xFFF00;
	public static final int CONST_SCROLL_DOWN = 0xFFF01;
	public static final int CONST_LEFT_CLICK = 0xFFF02;
	public static final int CONST_MIDDLE_CLICK = 0xFFF03;
	public static final int CONST_RIGHT_CLICK = 0xFFF04;
	public static final int CONST_MOUSE_CURSOR = 0xFFF05;
	public static final int CONST_AXIS_XY = 0xFFF06;
	public static final int CONST_AXIS_ZRZ = 0xFFF07;
	public static final int CONST_SWIPE_LEFT = 0xFFF08;
	public static final int CONST_SWIPE_RIGHT = 0xFFF09;
	/**
	 * The hover and touch codes sit inside the touch range between the swipe codes, so they count
	 * as touch outputs.
	 */
	public static final int CONST_ANALOG_HOVER = 0xFFF0A;
	public static final int CONST_ANALOG_TOUCH = 0xFFF0B;
	public static final int CONST_BUTTON_HOVER = 0xFFF0C;
	public static final int CONST_BUTTON_TOUCH = 0xFFF0D;
	public static final int CONST_SWIPE_UP = 0xFFF0E;
	public static final int CONST_SWIPE_DOWN = 0xFFF0F;
	public static final int CONST_SPEED_INCREASE = 0xFFF10;
	public static final int CONST_SPEED_DECREASE = 0xFFF11;
}
