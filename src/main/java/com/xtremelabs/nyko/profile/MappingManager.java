/*
 * Static lookup tables that connect controller inputs, key codes, display labels and layout views.
 * Server key names map to a pair of press and release codes; display labels map to Android key
 * codes or Constants values; integer codes map to display labels; quadrant ids map to layout view
 * ids and back; and press/release codes, or a (key code, action) pair, map to a quadrant or to
 * press/release codes. Most tables are filled in initializer blocks when the class loads. The
 * lower-case copy and the reverse of the label table stay null until createHashMaps runs, so it
 * must be called before anything reads them, ProfileParser's key-value lookup included. Every
 * table is public, static and mutable, and shared across the app with no locking.
 */
package com.xtremelabs.nyko.profile;

import android.util.Pair;
import android.view.KeyEvent;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.sdk.NykoKeyEvent;
import com.xtremelabs.nyko.sdk.common.Mappings;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state; nothing here needs an instance.
 */
public class MappingManager {
	
	/**
	 * Key code back to display label; null until createHashMaps builds it from
	 * characterToKeyCodeTranslation.
	 */
	public static HashMap<Integer, String> keyCodeToCharacterTranslation = null;
	/**
	 * Same entries as characterToKeyCodeTranslation, with lower-cased keys for case-insensitive
	 * lookup; null until createHashMaps runs.
	 */
	public static HashMap<String, Integer> characterToKeyCodeTranslationLower = null;

	// Key names used in the server XML, mapped to their press/release byte codes
	public static HashMap<String, Pair<Integer, Integer>> xmlKeyToCodePairMapping =
			new HashMap<String, Pair<Integer, Integer>>() {
				// Each anonymous HashMap subclass is Serializable, hence the serialVersionUID in
				// every table.
				private static final long serialVersionUID = 1L;

			{
				// Keys are lower-cased as they go in, so a lookup that lower-cases its argument
				// matches "DPAD_UP", "dpad_up" or any other casing.
				put("LANALOG_UP".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_LANALOG_UP, Mappings.UP_LANALOG_UP));
				put("LANALOG_RIGHT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_LANALOG_RIGHT, Mappings.UP_LANALOG_RIGHT));
				put("LANALOG_DOWN".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_LANALOG_DOWN, Mappings.UP_LANALOG_DOWN));
				put("LANALOG_LEFT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_LANALOG_LEFT, Mappings.UP_LANALOG_LEFT));
				// LANALOG_CLICK and BUTTON_L3 below map to the same L3 pair, so either name in the
				// XML gives identical codes.
				put("LANALOG_CLICK".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_L3, Mappings.UP_L3));
				
				put("RANALOG_UP".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_RANALOG_UP, Mappings.UP_RANALOG_UP));
				put("RANALOG_RIGHT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_RANALOG_RIGHT, Mappings.UP_RANALOG_RIGHT));
				put("RANALOG_DOWN".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_RANALOG_DOWN, Mappings.UP_RANALOG_DOWN));
				put("RANALOG_LEFT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_RANALOG_LEFT, Mappings.UP_RANALOG_LEFT));
				// RANALOG_CLICK shares the R3 pair with BUTTON_R3, just as the left stick's click
				// shares L3.
				put("RANALOG_CLICK".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_R3, Mappings.UP_R3));
				
				put("DPAD_UP".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_DPAD_UP, Mappings.UP_DPAD_UP));
				put("DPAD_RIGHT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_DPAD_RIGHT, Mappings.UP_DPAD_RIGHT));
				put("DPAD_DOWN".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_DPAD_DOWN, Mappings.UP_DPAD_DOWN));
				put("DPAD_LEFT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_DPAD_LEFT, Mappings.UP_DPAD_LEFT));
				
				// The first code of each pair is the press code and the second the release code;
				// ProfileParser assigns one key value to both.
				put("BUTTON_A".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_BUTTON_A, Mappings.UP_BUTTON_A));
				put("BUTTON_B".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_BUTTON_B, Mappings.UP_BUTTON_B));
				put("BUTTON_X".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_BUTTON_X, Mappings.UP_BUTTON_X));
				put("BUTTON_Y".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_BUTTON_Y, Mappings.UP_BUTTON_Y));
				
				put("BUTTON_START".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_START, Mappings.UP_START));
				put("BUTTON_SELECT".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_SELECT, Mappings.UP_SELECT));
				
				put("BUTTON_L1".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_L1, Mappings.UP_L1));
				put("BUTTON_L2".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_L2, Mappings.UP_L2));
				put("BUTTON_R1".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_R1, Mappings.UP_R1));
				put("BUTTON_R2".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_R2, Mappings.UP_R2));
				put("BUTTON_L3".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_L3, Mappings.UP_L3));
				put("BUTTON_R3".toLowerCase(), new Pair<Integer, Integer>(Mappings.DOWN_R3, Mappings.UP_R3));
			}};

	/**
	 * Display labels as typed, in mixed case. Values are Android key codes, and from the X/Y entry
	 * on, Constants values. This map is the source for both the lower-case copy and the reverse
	 * map, so an entry added after createHashMaps has run appears in neither.
	 */
	public static HashMap<String, Integer> characterToKeyCodeTranslation =
			new HashMap<String, Integer>() {
				private static final long serialVersionUID = 1L;

			{
				// Single characters live here too, and since the table is checked before the
				// letter/digit arithmetic, "." and "," resolve through it.
				put(".", KeyEvent.KEYCODE_PERIOD);
				put(",", KeyEvent.KEYCODE_COMMA);
				
				// Once lower-cased this key is "up", so a server value of "UP" or "Up" resolves to
				// KEYCODE_DPAD_UP.
				put("Up", KeyEvent.KEYCODE_DPAD_UP);
				put("Down",  KeyEvent.KEYCODE_DPAD_DOWN);
				put("Left",  KeyEvent.KEYCODE_DPAD_LEFT);
				put("Right",  KeyEvent.KEYCODE_DPAD_RIGHT);
			
				put("L1", KeyEvent.KEYCODE_BUTTON_L1);
				put("L2",  KeyEvent.KEYCODE_BUTTON_L2);
				// "L3" and "Thumb L" share a key code, as do "R3" and "Thumb R", so the reverse
				// map can keep only one label for each.
				put("L3",  KeyEvent.KEYCODE_BUTTON_THUMBL);
				
				put("R1",  KeyEvent.KEYCODE_BUTTON_R1);
				put("R2",  KeyEvent.KEYCODE_BUTTON_R2);
				put("R3",  KeyEvent.KEYCODE_BUTTON_THUMBR);
				
				put("Start",  KeyEvent.KEYCODE_BUTTON_START);
				put("Select",  KeyEvent.KEYCODE_BUTTON_SELECT);
				
				put("Space", KeyEvent.KEYCODE_SPACE);
				
				put("Btn A",  KeyEvent.KEYCODE_BUTTON_A);
				put("Btn B", KeyEvent.KEYCODE_BUTTON_B);
				put("Btn C",  KeyEvent.KEYCODE_BUTTON_C);
				put("Btn X",  KeyEvent.KEYCODE_BUTTON_X);
				put("Btn Y",  KeyEvent.KEYCODE_BUTTON_Y);
				put("Btn Z",  KeyEvent.KEYCODE_BUTTON_Z);
				put("Enter",  KeyEvent.KEYCODE_ENTER);
				// "Del." and "Del" both give KEYCODE_DEL; the reverse map keeps only one of the
				// two labels.
				put("Del.",  KeyEvent.KEYCODE_DEL);
				// A value of "none" in any casing resolves to KEYCODE_UNKNOWN here, not to -1, so
				// ProfileParser keeps such a key.
				put("NONE",  KeyEvent.KEYCODE_UNKNOWN);
				
				put("Center",  KeyEvent.KEYCODE_DPAD_CENTER);
				put("Thumb L",  KeyEvent.KEYCODE_BUTTON_THUMBL);
				put("Thumb R",  KeyEvent.KEYCODE_BUTTON_THUMBR);
				
				// "Home", "Back" and "Menu" resolve to the system key codes.
				put("Home",  KeyEvent.KEYCODE_HOME);
				put("Back",  KeyEvent.KEYCODE_BACK);
				put("Menu",  KeyEvent.KEYCODE_MENU);
				
				put("L Shift",  KeyEvent.KEYCODE_SHIFT_LEFT);
				put("R Shift",  KeyEvent.KEYCODE_SHIFT_RIGHT);
				put("L Ctrl",  KeyEvent.KEYCODE_CTRL_LEFT);
				put("R Ctrl",  KeyEvent.KEYCODE_CTRL_RIGHT);
				put("L Alt",  KeyEvent.KEYCODE_ALT_LEFT);
				put("R Alt",  KeyEvent.KEYCODE_ALT_RIGHT);
				
				put("F1",  KeyEvent.KEYCODE_F1);
				put("F2",  KeyEvent.KEYCODE_F2);
				put("F3",  KeyEvent.KEYCODE_F3);
				put("F4",  KeyEvent.KEYCODE_F4);
				put("F5",  KeyEvent.KEYCODE_F5);
				put("F6",  KeyEvent.KEYCODE_F6);
				put("F7",  KeyEvent.KEYCODE_F7);
				put("F8",  KeyEvent.KEYCODE_F8);
				put("F9",  KeyEvent.KEYCODE_F9);
				put("F10",  KeyEvent.KEYCODE_F10);
				put("F11",  KeyEvent.KEYCODE_F11);
				put("F12",  KeyEvent.KEYCODE_F12);
				
				put("Insert",  KeyEvent.KEYCODE_INSERT);
				put("Del",  KeyEvent.KEYCODE_DEL);
				// "End" maps to KEYCODE_MOVE_END.
				put("End",  KeyEvent.KEYCODE_MOVE_END);
				put("Pg Up",  KeyEvent.KEYCODE_PAGE_UP);
				put("Pg Down",  KeyEvent.KEYCODE_PAGE_DOWN);
				put("Esc",  KeyEvent.KEYCODE_ESCAPE);
				put("Function",  KeyEvent.KEYCODE_FUNCTION);
				
				// From here on, values come from Constants instead of KeyEvent; they go through
				// the same lookups as key codes, and the reverse map maps them back to these
				// labels.
				put("X/Y",  Constants.CONST_AXIS_XY);
				put("Z/RZ",  Constants.CONST_AXIS_ZRZ);
				put("S. Up",  Constants.CONST_SCROLL_UP);
				put("S. Down",  Constants.CONST_SCROLL_DOWN);
				put("L. Click",  Constants.CONST_LEFT_CLICK);
				put("M. Click",  Constants.CONST_MIDDLE_CLICK);
				put("R. Click",  Constants.CONST_RIGHT_CLICK);
				put("Cursor",  Constants.CONST_MOUSE_CURSOR);
				put("Hover",  Constants.CONST_ANALOG_HOVER);
				put("Touch",  Constants.CONST_ANALOG_TOUCH);
				put("B.T.",  Constants.CONST_BUTTON_TOUCH);
				put("B.H.",  Constants.CONST_BUTTON_HOVER);
				put("Swipe L",  Constants.CONST_SWIPE_LEFT);
				put("Swipe R",  Constants.CONST_SWIPE_RIGHT);
				put("Swipe U",  Constants.CONST_SWIPE_UP);
				put("Swipe D",  Constants.CONST_SWIPE_DOWN);
				put("+Speed",  Constants.CONST_SPEED_INCREASE);
				put("-Speed",  Constants.CONST_SPEED_DECREASE);
			}};
			
	/**
	 * Integer code to display label, kept by hand and not built from the tables above. Every label
	 * here is also a key of characterToKeyCodeTranslation, so a label found here can be looked up
	 * there for its key code.
	 */
	public static HashMap<Integer, String> specialKeyTranslation =
			new HashMap<Integer, String>() {
				private static final long serialVersionUID = 1L;

			{
				
				put(-10, "L1");
				put( -11, "R1");
				put( -20, "L2");
				put( -21, "R2");
				put( -25, "L3");
				put( -26, "R3");
				
				put( -30, "Up");
				put( -31, "Right");
				put( -32, "Down");
				put( -33, "Left");
				
				put( -40, "Start");
				put( -41, "Select");
				
				put( -50, "Btn A");
				put( -51, "Btn B");
				put( -52, "Btn C");
				put( -53, "Btn X");
				put( -54, "Btn Y");
				put( -55, "Btn Z");
				
				put( -56, "Center");
				
				// Labels may repeat: "Home" and "Enter" each appear under two codes below, so this
				// table cannot be inverted without losing an entry.
				put( -80, "Space");
				put( 10, "Enter");
				put( -127, "Del.");
				put( -190, "NONE");
				
				put( -106, "Thumb L");
				put( -107, "Thumb R");
				
				put( -82, "Menu");
				
				put( -103, "Home");
				put( -104, "Back");
				
				put( -201, "F1");
				put( -202, "F2");
				put( -203, "F3");
				put( -204, "F4");
				put( -205, "F5");
				put( -206, "F6");
				put( -207, "F7");
				put( -208, "F8");
				put( -209, "F9");
				put( -210, "F10");
				put( -211, "F11");
				put( -212, "F12");
				
				put( -220, "L Shift");
				put( -221, "R Shift");
				put( -222, "L Ctrl");
				put( -223, "R Ctrl");
				put( -224, "L Alt");
				put( -225, "R Alt");
				
				put( -230, "Insert");
				// A second code for "Home", alongside the one above.
				put( -231, "Home");
				put( -232, "End");
				put( -233, "Pg Up");
				put( -234, "Pg Down");
				put( -235, "Esc");
				// A second code for "Enter", alongside the positive entry above.
				put( -236, "Enter");
				put( -237, "Function");
				
			}};
			
	/**
	 * Builds the two derived maps from characterToKeyCodeTranslation, each only while it is still
	 * null, so repeat calls do nothing and later edits to the source are never copied. Example:
	 * "Btn A" to KEYCODE_BUTTON_A becomes "btn a" in the lower-case map, and KEYCODE_BUTTON_A back
	 * to "Btn A" in the reverse map.
	 */
	public static void createHashMaps() {
		// Each derived map is checked on its own, so one that is already built is not rebuilt.
		if (characterToKeyCodeTranslationLower == null) {
			characterToKeyCodeTranslationLower = new HashMap<String, Integer>();
			for (Map.Entry<String, Integer> e : characterToKeyCodeTranslation.entrySet()) {
				characterToKeyCodeTranslationLower.put(e.getKey().toLowerCase(), e.getValue());
			}
		}
		
		if (keyCodeToCharacterTranslation == null) {
			keyCodeToCharacterTranslation = new HashMap<Integer, String>();
			for (Map.Entry<String, Integer> e : characterToKeyCodeTranslation.entrySet()) {
				// When two labels share a value, as "Del" and "Del." do, the later put wins, and
				// HashMap iteration order decides which label that is.
				keyCodeToCharacterTranslation.put(e.getValue(), e.getKey());
			}
		}
	}
			
	/**
	 * Two-letter quadrant ids to layout view ids; quadrantIntIdToObjectStrId below must hold
	 * exactly the reverse entries, so change both together.
	 */
	public static final HashMap<String, Integer> quadrantStrIdToLayoutIntId = new HashMap<String, Integer>() {
		private static final long serialVersionUID = -1000589877539604454L;

		{
			put("DP", R.id.dpadQuadrant);
			put("LA", R.id.leftAnalogQuadrant);
			put("RA", R.id.rightAnalogQuadrant);
			put("L1", R.id.l1Button);
			put("L2", R.id.l2Button);
			put("R1", R.id.r1Button);
			put("R2", R.id.r2Button);
			put("RB", R.id.rightButtonQuadrant);
			put("SE", R.id.selectButton);
			put("ST", R.id.startButton);
			put("HO", R.id.home);
		}
	};
	
	/**
	 * Exact inverse of quadrantStrIdToLayoutIntId, used to go from a view id back to its quadrant
	 * id.
	 */
	public static final HashMap<Integer, String> quadrantIntIdToObjectStrId = new HashMap<Integer, String>() {
		
		private static final long serialVersionUID = 2303080708368358417L;

		{
			put(R.id.dpadQuadrant, "DP");
			put(R.id.leftAnalogQuadrant, "LA");
			put(R.id.rightAnalogQuadrant, "RA");
			put(R.id.l1Button, "L1");
			put(R.id.l2Button, "L2");
			put(R.id.r1Button, "R1");
			put(R.id.r2Button, "R2");
			put(R.id.rightButtonQuadrant, "RB");
			put(R.id.selectButton, "SE");
			put(R.id.startButton, "ST");
			put(R.id.home, "HO");
		}
	};
	
	/**
	 * Press/release code to quadrant id. The press and release codes of each control map to the
	 * same id, so either event finds its quadrant, and every id also appears in
	 * quadrantStrIdToLayoutIntId.
	 */
	public static final HashMap<Integer, String> keyCodeToQuadrant = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 1L;

		{
			put(Mappings.DOWN_BUTTON_Y, "RB");	// y
			put(Mappings.UP_BUTTON_Y, "RB");
			put(Mappings.DOWN_BUTTON_B, "RB");	// b
			put(Mappings.UP_BUTTON_B, "RB");
			put(Mappings.DOWN_BUTTON_X, "RB");	// x
			put(Mappings.UP_BUTTON_X, "RB");
			put(Mappings.DOWN_BUTTON_A, "RB");	// a
			put(Mappings.UP_BUTTON_A, "RB");
			
			put(Mappings.DOWN_DPAD_LEFT, "DP");	// l
			put(Mappings.UP_DPAD_LEFT, "DP");
			put(Mappings.DOWN_DPAD_RIGHT, "DP");	// r
			put(Mappings.UP_DPAD_RIGHT, "DP");
			put(Mappings.DOWN_DPAD_UP, "DP");	// u
			put(Mappings.UP_DPAD_UP, "DP");
			put(Mappings.DOWN_DPAD_DOWN, "DP");	// d
			put(Mappings.UP_DPAD_DOWN, "DP");
			
			put(Mappings.DOWN_R1, "R1");
			put(Mappings.UP_R1, "R1");
			put(Mappings.DOWN_R2, "R2");
			put(Mappings.UP_R2, "R2");
			put(Mappings.DOWN_L1, "L1");
			put(Mappings.UP_L1, "L1");
			put(Mappings.DOWN_L2, "L2");
			put(Mappings.UP_L2, "L2");
			
			// The stick clicks belong to the analog quadrants LA and RA, not to a quadrant of
			// their own.
			put(Mappings.DOWN_L3, "LA");	//Click
			put(Mappings.UP_L3, "LA");
			put(Mappings.DOWN_R3, "RA");	//Click
			put(Mappings.UP_R3, "RA");
			
			// HOME, ST and SE are single-button quadrants, each matching one view in the layout
			// maps.
			put(Mappings.DOWN_HOME, "HO");
			put(Mappings.UP_HOME, "HO");
			put(Mappings.DOWN_START, "ST");
			put(Mappings.UP_START, "ST");
			put(Mappings.DOWN_SELECT, "SE");
			put(Mappings.UP_SELECT, "SE");
			
			// Analog stick directions
			// Left analog keys
			put(Mappings.DOWN_LANALOG_LEFT, "LA");
			// All four left-stick directions share the LA quadrant with the left click above.
			put(Mappings.UP_LANALOG_LEFT, "LA");
			put(Mappings.DOWN_LANALOG_RIGHT, "LA");
			put(Mappings.UP_LANALOG_RIGHT, "LA");
			put(Mappings.DOWN_LANALOG_UP, "LA");
			put(Mappings.UP_LANALOG_UP, "LA");
			put(Mappings.DOWN_LANALOG_DOWN, "LA");
			put(Mappings.UP_LANALOG_DOWN, "LA");
			
			// Right analog keys
			put(Mappings.DOWN_RANALOG_LEFT, "RA");
			// All four right-stick directions share the RA quadrant with the right click.
			put(Mappings.UP_RANALOG_LEFT, "RA");
			put(Mappings.DOWN_RANALOG_RIGHT, "RA");
			put(Mappings.UP_RANALOG_RIGHT, "RA");
			put(Mappings.DOWN_RANALOG_UP, "RA");
			put(Mappings.UP_RANALOG_UP, "RA");
			put(Mappings.DOWN_RANALOG_DOWN, "RA");
			put(Mappings.UP_RANALOG_DOWN, "RA");
		}
	};
	
	/**
	 * A (key code, action) pair maps to a press or release code. android.util.Pair compares by
	 * content, so a lookup with a fresh Pair matches these entries. Key codes mix NykoKeyEvent
	 * constants with Android KeyEvent codes. Example: (KEYCODE_DPAD_UP, ACTION_DOWN) gives
	 * DOWN_DPAD_UP, and the ACTION_UP pair gives UP_DPAD_UP.
	 */
	public static final HashMap<Pair<Integer, Integer>, Integer> nykoKeyCodeToBytes = new HashMap<Pair<Integer, Integer>, Integer>() {
		private static final long serialVersionUID = 1L;
			{
				
				/** Face Buttons
				 * 
				 * Layout:
				 * 
				 * 			Y
				 * 		 X     B
				 * 			A
				 * 
				 * */
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_A,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_BUTTON_A);
				// Every control has an ACTION_DOWN entry for its press code and an ACTION_UP entry
				// for its release code; a missing half would leave that event without a code.
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_A,  NykoKeyEvent.ACTION_UP), Mappings.UP_BUTTON_A);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_B,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_BUTTON_B);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_B,  NykoKeyEvent.ACTION_UP), Mappings.UP_BUTTON_B);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_X,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_BUTTON_X);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_X,  NykoKeyEvent.ACTION_UP), Mappings.UP_BUTTON_X);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_Y,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_BUTTON_Y);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_Y,  NykoKeyEvent.ACTION_UP), Mappings.UP_BUTTON_Y);
				
				/** DPAD
				 * 
				 * 		UP
				 * LEFT     RIGHT
				 * 		DOWN
				 * */
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_UP, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_DPAD_UP);
				// The D-pad is keyed by Android's DPAD key codes, not NykoKeyEvent constants.
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_UP, NykoKeyEvent.ACTION_UP), Mappings.UP_DPAD_UP);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_RIGHT, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_DPAD_RIGHT);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_RIGHT, NykoKeyEvent.ACTION_UP), Mappings.UP_DPAD_RIGHT);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_DOWN, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_DPAD_DOWN);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_DOWN, NykoKeyEvent.ACTION_UP), Mappings.UP_DPAD_DOWN);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_LEFT, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_DPAD_LEFT);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_LEFT, NykoKeyEvent.ACTION_UP), Mappings.UP_DPAD_LEFT);
							
				/**
				 * L1
				 * R1
				 * L2
				 * R2
				 */
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R1, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_R1);
				// The shoulder buttons also use Android's BUTTON key codes.
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R1, NykoKeyEvent.ACTION_UP), Mappings.UP_R1);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R2, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_R2);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R2, NykoKeyEvent.ACTION_UP), Mappings.UP_R2);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L1, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_L1);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L1, NykoKeyEvent.ACTION_UP), Mappings.UP_L1);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L2, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_L2);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L2, NykoKeyEvent.ACTION_UP), Mappings.UP_L2);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_L2);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL, NykoKeyEvent.ACTION_UP), Mappings.UP_L2);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_L2);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR, NykoKeyEvent.ACTION_UP), Mappings.UP_L2);
				
				/**
				 * Start button
				 */
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_START, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_START);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_START, NykoKeyEvent.ACTION_UP), Mappings.UP_START);
				
				/**
				 * Select
				 */
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_SELECT, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_SELECT);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_SELECT, NykoKeyEvent.ACTION_UP), Mappings.UP_SELECT);
				
				/** Analog Sticks
				 * 
				 * Layout:
				 * 
				 * 			UP
				 * 		LEFT  RIGHT
				 * 			DOWN
				 * 
				 * */
				
				// Left Analog
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_LEFT,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_LANALOG_LEFT);
				// Stick directions use NykoKeyEvent constants, since Android has no key code for
				// them.
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_LEFT,  NykoKeyEvent.ACTION_UP), Mappings.UP_LANALOG_LEFT);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_L3);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL,  NykoKeyEvent.ACTION_UP), Mappings.UP_L3);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_RIGHT,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_LANALOG_RIGHT);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_RIGHT,  NykoKeyEvent.ACTION_UP), Mappings.UP_LANALOG_RIGHT);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_UP,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_LANALOG_UP);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_UP,  NykoKeyEvent.ACTION_UP), Mappings.UP_LANALOG_UP);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_DOWN,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_LANALOG_DOWN);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_LANALOG_DOWN,  NykoKeyEvent.ACTION_UP), Mappings.UP_LANALOG_DOWN);
				
				// Right Analog
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_R3);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR,  NykoKeyEvent.ACTION_UP), Mappings.UP_R3);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_LEFT,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_RANALOG_LEFT);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_LEFT,  NykoKeyEvent.ACTION_UP), Mappings.UP_RANALOG_LEFT);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_RIGHT,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_RANALOG_RIGHT);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_RIGHT,  NykoKeyEvent.ACTION_UP), Mappings.UP_RANALOG_RIGHT);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_UP,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_RANALOG_UP);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_UP,  NykoKeyEvent.ACTION_UP), Mappings.UP_RANALOG_UP);
				
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_DOWN,  NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_RANALOG_DOWN);
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_RANALOG_DOWN,  NykoKeyEvent.ACTION_UP), Mappings.UP_RANALOG_DOWN);
				
				
				/** Home
				 * 
				 * 	HOME
				 * */
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_HOME, NykoKeyEvent.ACTION_DOWN), Mappings.DOWN_HOME);
				// Home uses a NykoKeyEvent constant, so it never collides with Android's
				// KEYCODE_HOME entry in the label table.
				put(new Pair<Integer, Integer>( NykoKeyEvent.NYKO_BUTTON_HOME, NykoKeyEvent.ACTION_UP), Mappings.UP_HOME);
				
				
			}
	};
}
