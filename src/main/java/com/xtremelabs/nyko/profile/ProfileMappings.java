/*
 * Builds fixed tables that turn controller input codes into Android KeyEvent objects. It also
 * picks a table for an app package and can build a table from JSON. Each named table is a
 * DefaultKeyEventProfile. Its constructor first fills every known input with KEYCODE_UNKNOWN down
 * and up events, then calls initialize(), which each anonymous subclass overrides to replace
 * entries through HashMap.put. All named tables are built once, when ProfileMappings is first
 * loaded. The package lookup returns a stored map itself, not a copy. The JSON-built table starts
 * empty and holds only the inputs its JSON names.
 */
package com.xtremelabs.nyko.profile;

import android.view.KeyEvent;

import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.sdk.common.Mappings;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Key event profiles mapping controller input codes (see {@link Mappings}) to the key events they produce.
 * Each input has a down code and an up code; the up code is the down code plus 16320.
 */
public class ProfileMappings {	
	// DEFAULT PROFILE
	/**
	 * Every input mapped to KEYCODE_UNKNOWN
	 */
	public static final HashMap<Integer, KeyEvent> DEFAULT_PROFILE = new DefaultKeyEventProfile();
	

	
	// CORDY PROFILE
	/**
	 * Starts from the default profile and then adds on the Cordy specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> CORDY_PROFILE = new DefaultKeyEventProfile() {
		// HashMap is Serializable, so each anonymous profile declares its own serialVersionUID.
		// The value is a fixed 1L and does not change when the mappings below change.
		private static final long serialVersionUID = 1L;

		// This runs from inside the DefaultKeyEventProfile constructor, after its 51 default puts,
		// so each put here replaces a default under the same key. It runs before this anonymous
		// class's own constructor body, so it can rely only on static helpers such as
		// getDownKeyEvent, not on instance fields added to this class.
		@Override
		protected void initialize() {
			// Overrides only some inputs. Every input not put here keeps the KEYCODE_UNKNOWN down
			// and up events from the default profile. Each down code needs its up partner at
			// +16320 (DOWN_BUTTON_B -> UP_BUTTON_B). Otherwise a press and its release produce different keys.
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			// BUTTON_A keeps its gamepad meaning, while BUTTON_B above is moved to
			// KEYCODE_BUTTON_X. X and Y are not set here, so both still produce KEYCODE_UNKNOWN
			// events.
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			// Dpad left and right become the letter keys A and D. Dpad up and down are not set
			// here and so keep the default KEYCODE_UNKNOWN.
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_D));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_D));
			// START and SELECT pass straight through to the same-named gamepad keycodes.
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			// This input and DOWN_DPAD_LEFT both produce KEYCODE_A. Several inputs may share one output
			// key, and each still needs its own down/up pair.
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_D));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_D));
			// The right stick repeats the left stick's A/D mapping for left and right. Stick up
			// and down, the four shoulders, L3, R3 and HOME are not set, so they stay at
			// KEYCODE_UNKNOWN.
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_D));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_D));
		}	
	};
	
	// GRAND THEFT AUTO PROFILE
	/**
	 * Starts from the default profile and then adds on the GTA specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> GTA_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Unlike CORDY_PROFILE, this override writes all 25 down/up pairs. Only UP_ANALOG_HOVER is
		// left at its default KEYCODE_UNKNOWN up event.
		@Override
		protected void initialize() {
			// Face buttons and shoulders produce digit keys. Y gives 5, B gives 4, X gives 2 and A
			// gives 3, and further down R1 gives 8, R2 gives 7, L1 gives 6 and L2 gives 1.
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_5));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_5));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_4));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_4));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_2));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_2));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_3));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_3));
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			// Dpad down produces KEYCODE_ENTER, not KEYCODE_DPAD_DOWN. In this profile a DPAD_DOWN
			// keycode comes only from the left stick's down input further below.
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_8));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_8));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_7));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_7));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_6));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_6));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_1));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_1));
			// START and SELECT pass through unchanged. L3 and R3 below map to the matching
			// thumb-button keycodes.
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			// The left stick copies the dpad for left, right and up, so both inputs produce the
			// same DPAD keycodes for those directions.
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_J));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_J));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_L));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_L));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_I));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_I));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_K));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_K));
			// HOME is written as KEYCODE_UNKNOWN, the same value the default constructor already
			// put, so HOME keeps producing KEYCODE_UNKNOWN events here.
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// SAMURAI VENGEANCE 2 PROFILE
	/**
	 * Starts from the default profile and then adds on the Samurai Vengeance 2 specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> SAMURAI_VENGEANCE_2_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Writes all 25 pairs. The face buttons are spread over gamepad and dpad codes: Y gives
		// BUTTON_Z, B gives the digit 4, X gives DPAD_CENTER and A gives BUTTON_Y.
		@Override
		protected void initialize() {
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Z));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Z));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_4));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_4));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			// Shoulders give digits: R1 gives 6, R2 gives 8, L1 gives 0 and L2 gives 1.
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_6));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_6));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_8));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_8));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_0));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_0));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_1));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_1));
			// START produces KEYCODE_MENU here, rather than KEYCODE_BUTTON_START as in GTA_PROFILE
			// or GAMEPAD_PROFILE.
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_MENU));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_MENU));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			// The right stick repeats the dpad and left stick directions. Three inputs therefore
			// produce each of DPAD_LEFT, DPAD_RIGHT, DPAD_UP and DPAD_DOWN.
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// SONIC PROFILE
	/**
	 * Starts from the default profile and then adds on the Sonic specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> SONIC_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Writes all 25 pairs and folds the four face buttons onto two outputs. Y and X both give
		// KEYCODE_BUTTON_Y, and B and A both give KEYCODE_BUTTON_X.
		@Override
		protected void initialize() {
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			// R1 gives KEYCODE_S, while R2, L1 and L2 all give KEYCODE_C, so three shoulder inputs
			// share one key.
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_S));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_S));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_C));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_C));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_C));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_C));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_C));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_C));
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			// Both sticks copy the dpad directions, as in SAMURAI_VENGEANCE_2_PROFILE.
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// MEGANOID PROFILE
	/**
	 * Starts from the default profile and then adds on the Meganoid specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> MEGANOID_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Writes all 25 pairs. The four face buttons, the four shoulders and all four right-stick
		// directions produce KEYCODE_DPAD_UP.
		@Override
		protected void initialize() {
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			// Only the dpad and the left stick give left, right and down. With dpad up and
			// left-stick up added, 14 inputs produce KEYCODE_DPAD_UP in this profile.
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// TRIAL XTREME PROFILE
	/**
	 * Starts from the default profile and then adds on the Trial Xtreme specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> TRIALXTREME_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Writes all 25 pairs. The face buttons give letter keys, with Y mapped to A, B to B, X to
		// X and A to Y.
		@Override
		protected void initialize() {
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_B));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_B));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_X));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_X));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_Y));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_Y));
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			// The four shoulders give KEYCODE_SPACE, and so do left-stick up and down, R3 and all
			// four right-stick directions. Eleven inputs share the SPACE key.
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			// Of the sticks, only left and right on the left stick keep a direction, matching the
			// dpad.
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// BASIC SYSTEM PROFILE
	/**
	 * Starts from the default profile and then adds on the system navigation mappings
	 */
	public static final HashMap<Integer, KeyEvent> SYSTEM_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Writes all 25 pairs. The face buttons and R1, R2 and L1 are set to KEYCODE_UNKNOWN. The
		// other inputs give system and navigation keys.
		@Override
		protected void initialize() {
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			// The dpad gives EXPLORER, BUTTON_MODE, BREAK and APP_SWITCH for left, right, up and
			// down.
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_EXPLORER));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_EXPLORER));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_MODE));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_MODE));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_BREAK));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_BREAK));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_APP_SWITCH));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_APP_SWITCH));
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			// L2 gives ESCAPE, START gives POWER and SELECT gives MENU.
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_ESCAPE));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_ESCAPE));
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_POWER));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_POWER));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_MENU));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_MENU));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			// The right stick gives BACK, FORWARD, HOME and ENTER for left, right, up and down.
			// The left stick keeps plain DPAD directions.
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_BACK));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_BACK));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_FORWARD));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_FORWARD));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_HOME));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_HOME));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// TOUCH PAD PROFILE
	/**
	 * Starts from the default profile and then adds on the touch pad mappings
	 */
	public static final HashMap<Integer, KeyEvent> TOUCH_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Sets only the face buttons, L1, the left stick and UP_ANALOG_HOVER, using codes from
		// Constants instead of KeyEvent. The dpad, START, SELECT, R1, R2, L2, L3, R3, the right
		// stick and HOME keep KEYCODE_UNKNOWN.
		@Override
		protected void initialize() {
			// Face buttons become swipe codes: B right, X left, Y up and A down. getDownKeyEvent
			// passes each Constants value unchanged into the KeyEvent constructor as its key code.
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(Constants.CONST_SWIPE_RIGHT));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(Constants.CONST_SWIPE_RIGHT));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(Constants.CONST_SWIPE_LEFT));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(Constants.CONST_SWIPE_LEFT));
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(Constants.CONST_SWIPE_UP));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(Constants.CONST_SWIPE_UP));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(Constants.CONST_SWIPE_DOWN));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(Constants.CONST_SWIPE_DOWN));
			put(Mappings.DOWN_L1, getDownKeyEvent(Constants.CONST_BUTTON_TOUCH));
			put(Mappings.UP_L1, getUpKeyEvent(Constants.CONST_BUTTON_TOUCH));
			// Four inputs, each with its down/up pair, all produce CONST_ANALOG_HOVER.
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			// No DOWN_ANALOG_HOVER key is put anywhere in ProfileMappings, so this up entry has no
			// down partner. It replaces the default KEYCODE_UNKNOWN up event with a
			// CONST_ANALOG_HOVER one.
			put(Mappings.UP_ANALOG_HOVER, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
		}	
	};
	
	// TOUCH PAD PROFILE 2
	/**
	 * Starts from the default profile and then adds on the touch pad mappings
	 */
	public static final HashMap<Integer, KeyEvent> TOUCH_PROFILE_2 = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			// Same output codes as TOUCH_PROFILE, but CONST_BUTTON_TOUCH comes from R1 instead of
			// L1, and CONST_ANALOG_HOVER from the right stick instead of the left.
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(Constants.CONST_SWIPE_RIGHT));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(Constants.CONST_SWIPE_RIGHT));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(Constants.CONST_SWIPE_LEFT));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(Constants.CONST_SWIPE_LEFT));
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(Constants.CONST_SWIPE_UP));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(Constants.CONST_SWIPE_UP));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(Constants.CONST_SWIPE_DOWN));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(Constants.CONST_SWIPE_DOWN));
			// Because the touch code comes from R1 here, L1 stays at KEYCODE_UNKNOWN in this
			// profile.
			put(Mappings.DOWN_R1, getDownKeyEvent(Constants.CONST_BUTTON_TOUCH));
			put(Mappings.UP_R1, getUpKeyEvent(Constants.CONST_BUTTON_TOUCH));
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(Constants.CONST_ANALOG_HOVER));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
			// As in TOUCH_PROFILE, the lone UP_ANALOG_HOVER entry is also replaced, whichever
			// stick feeds the hover code.
			put(Mappings.UP_ANALOG_HOVER, getUpKeyEvent(Constants.CONST_ANALOG_HOVER));
		}	
	};
	
	// DEFAULT GAMEPAD PROFILE
	/**
	 * Starts from the default profile and then adds on the gamepad button mappings
	 */
	public static final HashMap<Integer, KeyEvent> GAMEPAD_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		// Writes all 25 pairs. The face buttons, shoulders, START and SELECT pass to their
		// same-named KEYCODE_BUTTON_ codes, and the dpad passes to DPAD codes.
		@Override
		protected void initialize() {
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_B));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_B));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_R1));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_R1));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_R2));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_R2));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_L1));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_L1));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_L2));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_L2));
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			// Mapped explicitly to KEYCODE_UNKNOWN, so this input produces nothing useful here.
			// The same holds for DOWN_R3 below.
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));

			// These four inputs, each with its down/up pair, all produce the app's own code
			// CONST_AXIS_XY rather than a KeyEvent constant.
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(Constants.CONST_AXIS_XY));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			
			// These four inputs, each with its down/up pair, all produce CONST_AXIS_ZRZ.
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(Constants.CONST_AXIS_ZRZ));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(Constants.CONST_AXIS_ZRZ));
			// HOME gives KEYCODE_HOME here. The GTA, Samurai Vengeance 2, Sonic, Meganoid, Trial
			// Xtreme and system profiles set it to KEYCODE_UNKNOWN.
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_HOME));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_HOME));
		}	
	};
	/** 
	 * Returns the appropriate config/profile override if it exists, or the default otherwise.
	 * @return
	 */
	public static HashMap<Integer, KeyEvent> getDefaultMappingsForPackage(String packageName) {
		NLog.d("Getting mapping for package: " + packageName);
		HashMap<Integer, KeyEvent> ret;
		// The null test comes first and short-circuits. A lookup made before
		// Constants.packageNameToProfileMappings is assigned therefore falls through to
		// DEFAULT_PROFILE instead of throwing.
		if(Constants.packageNameToProfileMappings != null && Constants.packageNameToProfileMappings.containsKey(packageName)) {
			NLog.d("Found mappings for package: " + packageName);
			// The stored map is returned as is, not copied. Any change a caller makes to it is
			// seen by every later lookup for the same package.
			ret = Constants.packageNameToProfileMappings.get(packageName);
		} else {
			// The concatenation calls DEFAULT_PROFILE.toString(), which writes out every entry.
			// The whole default table is turned into text on each lookup without a package match,
			// before NLog.d receives it.
			NLog.d("Using default profile: " + DEFAULT_PROFILE);
			// The fallback is the shared DEFAULT_PROFILE, where each input yields a
			// KEYCODE_UNKNOWN event.
			ret = DEFAULT_PROFILE;
		}
		return ret;
	}
	
	/** 
	 * Helper: returns the key event for an up action
	 */
	private static KeyEvent getUpKeyEvent(int code) {
		// Every UP_ entry in the named tables, and every UP_ key in a JSON profile, is built
		// through this wrapper with ACTION_UP.
		return getKeyEvent(KeyEvent.ACTION_UP, code);
	}
	/** 
	 * Helper: returns the key event for a down action
	 */
	private static KeyEvent getDownKeyEvent(int code) {
		// Every DOWN_ entry is built here with ACTION_DOWN. For example, the DOWN_BUTTON_A entry
		// in GAMEPAD_PROFILE becomes an ACTION_DOWN event for KEYCODE_BUTTON_A.
		return getKeyEvent(KeyEvent.ACTION_DOWN, code);
	}
	/** 
	 * Helper: returns the key event for the action
	 */
	private static KeyEvent getKeyEvent(int action, int code) {
		// Each call builds a new KeyEvent with Android's (action, code) constructor, so no two map
		// entries share one object, even when their action and code are equal. The code is not
		// checked, so KeyEvent constants and Constants values are passed the same way.
		return new KeyEvent(action, code);
	}

	
	
	/**
	 * Extending HashMap lets each profile stand wherever a HashMap<Integer, KeyEvent> is expected,
	 * and lets the anonymous subclasses call put without a qualifier. Being private, it can be
	 * created only inside ProfileMappings. Each instance is its own map, so profiles share no
	 * entries.
	 */
	private static class DefaultKeyEventProfile extends HashMap<Integer, KeyEvent>{
		private static final long serialVersionUID = 1L;

		/**
		 * The defaults are written first and initialize() is called last. This order matters
		 * because put replaces the value for an existing key, so subclass mappings win only
		 * because they come after the defaults. Swapping the order would let the defaults
		 * overwrite every override.
		 */
		public DefaultKeyEventProfile() {
			// The 51 puts here are 25 down/up pairs plus UP_ANALOG_HOVER. Each event's action
			// matches the DOWN_ or UP_ prefix of its key, and all of them carry KEYCODE_UNKNOWN.
			put(Mappings.DOWN_BUTTON_Y, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_Y, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_BUTTON_B, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_B, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_BUTTON_X, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_X, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_BUTTON_A, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_BUTTON_A, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_DPAD_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_DPAD_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_DPAD_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_DPAD_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_DPAD_UP, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_DPAD_UP, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_DPAD_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_DPAD_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_R1, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_R1, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_R2, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_R2, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_L1, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_L1, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_L2, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_L2, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_START, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_START, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_SELECT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_SELECT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_L3, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_L3, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_LANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_LANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_LANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_LANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_LANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_LANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_LANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_LANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_R3, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_R3, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_RANALOG_LEFT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_RANALOG_LEFT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_RANALOG_RIGHT, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_RANALOG_RIGHT, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_RANALOG_UP, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_RANALOG_UP, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_RANALOG_DOWN, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_RANALOG_DOWN, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.DOWN_HOME, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(Mappings.UP_HOME, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			// UP_ANALOG_HOVER is the only input given an up event without a DOWN_ put.
			// TOUCH_PROFILE and TOUCH_PROFILE_2 replace it, and the other profiles leave it at
			// KEYCODE_UNKNOWN.
			put(Mappings.UP_ANALOG_HOVER, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			// Dynamic dispatch runs the anonymous subclass's override here, even though the
			// subclass constructor has not finished. DEFAULT_PROFILE is a plain
			// DefaultKeyEventProfile, so it runs the empty base method and keeps only the
			// defaults.
			initialize();
		}
		
		/** 
		 * Meant to be overridden so that you can set specific mappings from the initializer block
		 */
		protected void initialize() {}
	}
	
	/**
	 * Public, so code outside ProfileMappings can build a profile from configuration. Unlike
	 * DefaultKeyEventProfile, it starts empty. An input the JSON does not name has no entry, and
	 * get returns null for it rather than a KEYCODE_UNKNOWN event.
	 */
	public static class jsonKeyEventProfile extends HashMap<Integer, KeyEvent> {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Builds a profile from a JSON object whose keys are Mappings field names and whose values are
		 * KeyEvent field names, or Constants field names when prefixed with "CONST_"
		 */
		public jsonKeyEventProfile(JSONObject obj) {
			// obj.keys() is called outside the try, so a null obj fails the constructor itself.
			// Each JSON key is visited once, but two key names that resolve to the same Mappings
			// value would overwrite each other in iterator order.
			Iterator<?> iter = obj.keys();
			while(iter.hasNext()) {
				// The try wraps a single entry, so a failing entry is printed and skipped while
				// the loop goes on. One misspelled name drops only that mapping, not the whole
				// profile.
				try {
					// keys() yields untyped objects here, so each key is cast back to String
					// before it is used as a field name.
					String key = (String)iter.next();
					
					// Values are read as text and resolved by name below. A bare number such as 29
					// does not resolve to a field, and its entry is skipped.
					String val = obj.getString(key);
					// Reflection turns the key's text, for example DOWN_BUTTON_A, into the int
					// held by the Mappings field of that exact, case-sensitive name. Any other
					// name throws NoSuchFieldException, and getInt(null) needs the field to be
					// static.
					int fromkey = Mappings.class.getDeclaredField(key).getInt(null);
					
					int tokey;
					// A value starting with CONST_ is looked up on Constants, and any other value
					// on KeyEvent. CONST_SWIPE_UP resolves to Constants.CONST_SWIPE_UP, and
					// KEYCODE_A to KeyEvent.KEYCODE_A. substring(0, 6) throws for a value shorter
					// than six characters, and the catch then skips that entry.
					if(val.substring(0, 6).compareTo("CONST_") == 0) {
						tokey = Constants.class.getDeclaredField(val).getInt(null);
					} else {
						// Any static int field declared in KeyEvent resolves here, not only
						// KEYCODE_ ones. A static field that is not an int makes getInt throw,
						// which skips the entry.
						tokey = KeyEvent.class.getDeclaredField(val).getInt(null);						
					}

					KeyEvent e = null;
					// The event's action comes from the key's prefix, not from the value, and
					// DOWN_ is tested before UP_. For example, UP_START with value
					// KEYCODE_BUTTON_START becomes an ACTION_UP event for that keycode.
					if(key.substring(0, 5).compareTo("DOWN_") == 0) {
						// getDownKeyEvent is private to ProfileMappings, and a nested class may
						// still call it.
						e = ProfileMappings.getDownKeyEvent(tokey);
					} else if(key.substring(0, 3).compareTo("UP_") == 0) {
						e = ProfileMappings.getUpKeyEvent(tokey);
					}
					// A key that names a Mappings field but starts with neither DOWN_ nor UP_
					// reaches this put with e still null, so the profile holds null for that code.
					put(fromkey, e);
				} catch (Exception e) {
					// The stack trace goes to standard error and nothing is rethrown. A bad entry
					// never stops the loop; the profile ends up with fewer entries than the JSON
					// has keys.
					e.printStackTrace();
				}
			}
		}
	}
	
}
