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
		// HashMap is Serializable, so each anonymous profile declares its own UID.
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			// Overrides only some inputs. Every input not put here keeps the KEYCODE_UNKNOWN down
			// and up events from the default profile. Each down code needs its up partner at
			// +16320 (46410 -> 62730). Otherwise a press and its release produce different keys.
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_D));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_D));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			// This input and 47940 both produce KEYCODE_A. Several inputs may share one output
			// key, and each still needs its own down/up pair.
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_D));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_D));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_D));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_D));
		}	
	};
	
	// GRAND THEFT AUTO PROFILE
	/**
	 * Starts from the default profile and then adds on the GTA specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> GTA_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_5));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_5));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_4));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_4));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_2));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_2));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_3));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_3));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_8));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_8));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_7));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_7));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_6));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_6));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_1));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_1));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_J));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_J));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_L));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_L));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_I));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_I));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_K));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_K));
			// Puts the same KEYCODE_UNKNOWN pair the default already holds, so this profile's
			// result for this input is unchanged.
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// SAMURAI VENGEANCE 2 PROFILE
	/**
	 * Starts from the default profile and then adds on the Samurai Vengeance 2 specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> SAMURAI_VENGEANCE_2_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Z));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Z));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_4));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_4));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_6));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_6));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_8));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_8));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_0));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_0));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_1));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_1));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_MENU));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_MENU));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// SONIC PROFILE
	/**
	 * Starts from the default profile and then adds on the Sonic specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> SONIC_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_S));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_S));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_C));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_C));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_C));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_C));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_C));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_C));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// MEGANOID PROFILE
	/**
	 * Starts from the default profile and then adds on the Meganoid specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> MEGANOID_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// TRIAL XTREME PROFILE
	/**
	 * Starts from the default profile and then adds on the Trial Xtreme specific mappings
	 */
	public static final HashMap<Integer, KeyEvent> TRIALXTREME_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_A));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_A));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_B));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_B));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_X));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_X));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_Y));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_Y));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_SPACE));
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// BASIC SYSTEM PROFILE
	/**
	 * Starts from the default profile and then adds on the system navigation mappings
	 */
	public static final HashMap<Integer, KeyEvent> SYSTEM_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			// These four pairs explicitly restate KEYCODE_UNKNOWN. The inputs produce no usable
			// key in this profile, just as in the default.
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_EXPLORER));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_EXPLORER));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_MODE));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_MODE));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_BREAK));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_BREAK));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_APP_SWITCH));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_APP_SWITCH));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_ESCAPE));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_ESCAPE));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_POWER));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_POWER));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_MENU));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_MENU));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBL));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_THUMBR));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_BACK));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_BACK));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_FORWARD));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_FORWARD));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_HOME));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_HOME));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_ENTER));
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
		}	
	};
	
	// TOUCH PAD PROFILE
	/**
	 * Starts from the default profile and then adds on the touch pad mappings
	 */
	public static final HashMap<Integer, KeyEvent> TOUCH_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			// Output codes here are plain ints, not KeyEvent constants, and are passed straight to
			// the KeyEvent constructor. Start, select and the other inputs not listed stay
			// KEYCODE_UNKNOWN.
			put(46410, getDownKeyEvent(1048329));
			put(62730, getUpKeyEvent(1048329));
			put(46920, getDownKeyEvent(1048328));
			put(63240, getUpKeyEvent(1048328));
			put(46665, getDownKeyEvent(1048334));
			put(62985, getUpKeyEvent(1048334));
			put(48705, getDownKeyEvent(1048335));
			put(65025, getUpKeyEvent(1048335));
			put(45389, getDownKeyEvent(1048333));
			put(61709, getUpKeyEvent(1048333));
			// Four inputs, each with its down/up pair, all produce 1048330.
			put(41763, getDownKeyEvent(1048330));
			put(58131, getUpKeyEvent(1048330));
			put(42020, getDownKeyEvent(1048330));
			put(58388, getUpKeyEvent(1048330));
			put(41249, getDownKeyEvent(1048330));
			put(57617, getUpKeyEvent(1048330));
			put(41506, getDownKeyEvent(1048330));
			put(57874, getUpKeyEvent(1048330));
			// Replaces the inherited up-only entry. As in the default, it has no down partner.
			put(9602180, getUpKeyEvent(1048330));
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
			// Same output codes as TOUCH_PROFILE, but 1048333 comes from 45646 instead of 45389.
			// 1048330 comes from the 42791/43048/42277/42534 group instead of
			// 41763/42020/41249/41506.
			put(46410, getDownKeyEvent(1048329));
			put(62730, getUpKeyEvent(1048329));
			put(46920, getDownKeyEvent(1048328));
			put(63240, getUpKeyEvent(1048328));
			put(46665, getDownKeyEvent(1048334));
			put(62985, getUpKeyEvent(1048334));
			put(48705, getDownKeyEvent(1048335));
			put(65025, getUpKeyEvent(1048335));
			put(45646, getDownKeyEvent(1048333));
			put(61966, getUpKeyEvent(1048333));
			put(42791, getDownKeyEvent(1048330));
			put(59159, getUpKeyEvent(1048330));
			put(43048, getDownKeyEvent(1048330));
			put(59416, getUpKeyEvent(1048330));
			put(42277, getDownKeyEvent(1048330));
			put(58645, getUpKeyEvent(1048330));
			put(42534, getDownKeyEvent(1048330));
			put(58902, getUpKeyEvent(1048330));
			// Replaces the inherited up-only entry. As in the default, it has no down partner.
			put(9602180, getUpKeyEvent(1048330));
		}	
	};
	
	// DEFAULT GAMEPAD PROFILE
	/**
	 * Starts from the default profile and then adds on the gamepad button mappings
	 */
	public static final HashMap<Integer, KeyEvent> GAMEPAD_PROFILE = new DefaultKeyEventProfile() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void initialize() {
			// Unlike most game profiles, this one maps the face buttons to the matching gamepad
			// button codes.
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_Y));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_B));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_B));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_X));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_A));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_R1));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_R1));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_R2));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_R2));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_L1));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_L1));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_L2));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_L2));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_START));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT));
			// Mapped explicitly to KEYCODE_UNKNOWN, so this input produces nothing useful here.
			// The same holds for 43562 below.
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));

			// These four inputs, each with its down/up pair, all produce the plain int code
			// 1048326 rather than a KeyEvent constant.
			put(41763, getDownKeyEvent(1048326));
			put(58131, getUpKeyEvent(1048326));
			put(42020, getDownKeyEvent(1048326));
			put(58388, getUpKeyEvent(1048326));
			put(41249, getDownKeyEvent(1048326));
			put(57617, getUpKeyEvent(1048326));
			put(41506, getDownKeyEvent(1048326));
			put(57874, getUpKeyEvent(1048326));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			
			// These four inputs, each with its down/up pair, all produce the plain int code
			// 1048327.
			put(42791, getDownKeyEvent(1048327));
			put(59159, getUpKeyEvent(1048327));
			put(43048, getDownKeyEvent(1048327));
			put(59416, getUpKeyEvent(1048327));
			put(42277, getDownKeyEvent(1048327));
			put(58645, getUpKeyEvent(1048327));
			put(42534, getDownKeyEvent(1048327));
			put(58902, getUpKeyEvent(1048327));
			// This input produces HOME here, while most other profiles leave it as
			// KEYCODE_UNKNOWN.
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_HOME));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_HOME));
		}	
	};
	/** 
	 * Returns the appropriate config/profile override if it exists, or the default otherwise.
	 * @return
	 */
	public static HashMap<Integer, KeyEvent> getDefaultMappingsForPackage(String packageName) {
		// Returns the profile registered for the package in
		// Constants.packageNameToProfileMappings, or DEFAULT_PROFILE otherwise. On the default
		// path the caller gets the shared static map itself. Any change the caller makes to it
		// shows up in every later lookup.
		NLog.d("Getting mapping for package: " + packageName);
		HashMap<Integer, KeyEvent> ret;
		// The registry may be null. In that case every package gets the default.
		if(Constants.packageNameToProfileMappings != null && Constants.packageNameToProfileMappings.containsKey(packageName)) {
			NLog.d("Found mappings for package: " + packageName);
			// A package that is present but registered with a null value yields null here, not the
			// default.
			ret = Constants.packageNameToProfileMappings.get(packageName);
		} else {
			// String concatenation calls HashMap.toString(), so this log line lists every entry of
			// the default profile.
			NLog.d("Using default profile: " + DEFAULT_PROFILE);
			ret = DEFAULT_PROFILE;
		}
		return ret;
	}
	
	/** 
	 * Helper: returns the key event for an up action
	 */
	private static KeyEvent getUpKeyEvent(int code) {
		return getKeyEvent(KeyEvent.ACTION_UP, code);
	}
	/** 
	 * Helper: returns the key event for a down action
	 */
	private static KeyEvent getDownKeyEvent(int code) {
		return getKeyEvent(KeyEvent.ACTION_DOWN, code);
	}
	/** 
	 * Helper: returns the key event for the action
	 */
	private static KeyEvent getKeyEvent(int action, int code) {
		// Uses Android's KeyEvent(action, code) constructor. Each map entry holds the instance
		// created here, and later lookups return that instance.
		return new KeyEvent(action, code);
	}

	
	
	/**
	 * Base for every built-in profile. The constructor fills each known input code with
	 * KEYCODE_UNKNOWN, so looking up any listed input never returns null, even in a profile that
	 * overrides only a few of them.
	 */
	private static class DefaultKeyEventProfile extends HashMap<Integer, KeyEvent>{
		private static final long serialVersionUID = 1L;

		public DefaultKeyEventProfile() {
			// Entries come in pairs: a down code and an up code 16320 higher (46665 + 16320 =
			// 62985). Anything that looks up an input's release relies on that offset.
			put(46665, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(62985, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(46410, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(62730, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(46920, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(63240, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(48705, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65025, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47940, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(64260, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(48195, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(64515, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47685, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(64005, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(48450, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(64770, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(45646, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(61966, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47430, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(63750, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(45389, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(61709, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(47175, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(63495, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(46155, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(62475, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(45900, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(62220, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(43305, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(59673, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(41763, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(58131, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(42020, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(58388, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(41249, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(57617, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(41506, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(57874, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(43562, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(59930, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(42791, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(59159, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(43048, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(59416, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(42277, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(58645, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(42534, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(58902, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(48960, getDownKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			put(65280, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			// This code has only an up entry and no down partner 16320 below it. Every profile
			// inherits it as KEYCODE_UNKNOWN unless it puts its own value here.
			put(9602180, getUpKeyEvent(KeyEvent.KEYCODE_UNKNOWN));
			// Runs last, so a subclass's put replaces the default for the same code. HashMap keeps
			// one value per key. It runs inside the base constructor, before any instance fields
			// of the subclass are initialized, so an override must not read its own fields.
			initialize();
		}
		
		/** 
		 * Meant to be overridden so that you can set specific mappings from the initializer block
		 */
		protected void initialize() {}
	}
	
	/**
	 * Profile built from JSON. Unlike DefaultKeyEventProfile it starts empty. An input the JSON
	 * leaves out returns null from get, not KEYCODE_UNKNOWN. obj must not be null: keys() is
	 * called outside the try, so a null throws out of the constructor.
	 */
	public static class jsonKeyEventProfile extends HashMap<Integer, KeyEvent> {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Builds a profile from a JSON object whose keys are Mappings field names and whose values are
		 * KeyEvent field names, or Constants field names when prefixed with "CONST_"
		 */
		public jsonKeyEventProfile(JSONObject obj) {
			// Each JSON key becomes one entry. A failure on one key is caught inside the loop, so
			// the remaining keys are still processed.
			Iterator<?> iter = obj.keys();
			while(iter.hasNext()) {
				try {
					// JSONObject keys are Strings, so this cast holds for every key the iterator
					// returns.
					String key = (String)iter.next();
					
					// Throws JSONException if the value cannot be read as a string. The catch
					// below then skips this key.
					String val = obj.getString(key);
					// The key must name a static int field of Mappings. getInt(null) fails for a
					// missing, non-static or non-int field, and the key is skipped. Two keys that
					// resolve to the same int overwrite each other, and the last one processed
					// wins.
					int fromkey = Mappings.class.getDeclaredField(key).getInt(null);
					
					int tokey;
					// A value starting with "CONST_" is read from a field of the same name in
					// Constants. Any other value is read from KeyEvent, for example "KEYCODE_A". A
					// value shorter than six characters makes substring throw, and it is skipped
					// like any other failure.
					if(val.substring(0, 6).compareTo("CONST_") == 0) {
						tokey = Constants.class.getDeclaredField(val).getInt(null);
					} else {
						tokey = KeyEvent.class.getDeclaredField(val).getInt(null);						
					}

					// The key's prefix chooses the action. "DOWN_..." builds a down event and
					// "UP_..." an up event. A key with neither prefix leaves e null, and null is
					// stored for that input.
					KeyEvent e = null;
					if(key.substring(0, 5).compareTo("DOWN_") == 0) {
						e = ProfileMappings.getDownKeyEvent(tokey);
					} else if(key.substring(0, 3).compareTo("UP_") == 0) {
						e = ProfileMappings.getUpKeyEvent(tokey);
					}
					// Runs only after both field lookups succeed, so a failed key adds no entry.
					put(fromkey, e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
