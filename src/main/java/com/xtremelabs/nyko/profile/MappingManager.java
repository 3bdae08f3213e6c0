package com.xtremelabs.nyko.profile;

import android.util.Pair;
import android.view.KeyEvent;

import com.xtremelabs.nyko.R;

import java.util.HashMap;
import java.util.Map;

public class MappingManager {
	
	public static HashMap<Integer, String> keyCodeToCharacterTranslation = null;
	public static HashMap<String, Integer> characterToKeyCodeTranslationLower = null;

	// Key names used in the server XML, mapped to their press/release byte codes
	public static HashMap<String, Pair<Integer, Integer>> xmlKeyToCodePairMapping =
			new HashMap<String, Pair<Integer, Integer>>() {
				private static final long serialVersionUID = 1L;

			{
				put("LANALOG_UP".toLowerCase(), new Pair<Integer, Integer>(0xA121, 0xE111));
				put("LANALOG_RIGHT".toLowerCase(), new Pair<Integer, Integer>(0xA424, 0xE414));
				put("LANALOG_DOWN".toLowerCase(), new Pair<Integer, Integer>(0xA222, 0xE212));
				put("LANALOG_LEFT".toLowerCase(), new Pair<Integer, Integer>(0xA323, 0xE313));
				put("LANALOG_CLICK".toLowerCase(), new Pair<Integer, Integer>(0xA929, 0xE919));
				
				put("RANALOG_UP".toLowerCase(), new Pair<Integer, Integer>(0xA525, 0xE515));
				put("RANALOG_RIGHT".toLowerCase(), new Pair<Integer, Integer>(0xA828, 0xE818));
				put("RANALOG_DOWN".toLowerCase(), new Pair<Integer, Integer>(0xA626, 0xE616));
				put("RANALOG_LEFT".toLowerCase(), new Pair<Integer, Integer>(0xA727, 0xE717));
				put("RANALOG_CLICK".toLowerCase(), new Pair<Integer, Integer>(0xAA2A, 0xEA1A));
				
				put("DPAD_UP".toLowerCase(), new Pair<Integer, Integer>(0xBA45, 0xFA05));
				put("DPAD_RIGHT".toLowerCase(), new Pair<Integer, Integer>(0xBC43, 0xFC03));
				put("DPAD_DOWN".toLowerCase(), new Pair<Integer, Integer>(0xBD42, 0xFD02));
				put("DPAD_LEFT".toLowerCase(), new Pair<Integer, Integer>(0xBB44, 0xFB04));
				
				put("BUTTON_A".toLowerCase(), new Pair<Integer, Integer>(0xBE41, 0xFE01));
				put("BUTTON_B".toLowerCase(), new Pair<Integer, Integer>(0xB54A, 0xF50A));
				put("BUTTON_X".toLowerCase(), new Pair<Integer, Integer>(0xB748, 0xF708));
				put("BUTTON_Y".toLowerCase(), new Pair<Integer, Integer>(0xB649, 0xF609));
				
				put("BUTTON_START".toLowerCase(), new Pair<Integer, Integer>(0xB44B, 0xF40B));
				put("BUTTON_SELECT".toLowerCase(), new Pair<Integer, Integer>(0xB34C, 0xF30C));
				
				put("BUTTON_L1".toLowerCase(), new Pair<Integer, Integer>(0xB14D, 0xF10D));
				put("BUTTON_L2".toLowerCase(), new Pair<Integer, Integer>(0xB847, 0xF807));
				put("BUTTON_R1".toLowerCase(), new Pair<Integer, Integer>(0xB24E, 0xF20E));
				put("BUTTON_R2".toLowerCase(), new Pair<Integer, Integer>(0xB946, 0xF906));
				put("BUTTON_L3".toLowerCase(), new Pair<Integer, Integer>(0xA929, 0xE919));
				put("BUTTON_R3".toLowerCase(), new Pair<Integer, Integer>(0xAA2A, 0xEA1A));
			}};

	public static HashMap<String, Integer> characterToKeyCodeTranslation =
			new HashMap<String, Integer>() {
				private static final long serialVersionUID = 1L;

			{
				put(".", KeyEvent.KEYCODE_PERIOD);
				put(",", KeyEvent.KEYCODE_COMMA);
				
				put("Up", KeyEvent.KEYCODE_DPAD_UP);
				put("Down",  KeyEvent.KEYCODE_DPAD_DOWN);
				put("Left",  KeyEvent.KEYCODE_DPAD_LEFT);
				put("Right",  KeyEvent.KEYCODE_DPAD_RIGHT);
			
				put("L1", KeyEvent.KEYCODE_BUTTON_L1);
				put("L2",  KeyEvent.KEYCODE_BUTTON_L2);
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
				put("Del.",  KeyEvent.KEYCODE_DEL);
				put("NONE",  0x0000);
				
				put("Center",  KeyEvent.KEYCODE_DPAD_CENTER);
				put("Thumb L",  KeyEvent.KEYCODE_BUTTON_THUMBL);
				put("Thumb R",  KeyEvent.KEYCODE_BUTTON_THUMBR);
				
				put("Home",  KeyEvent.KEYCODE_HOME);
				put("Back",  KeyEvent.KEYCODE_BACK);
				put("Menu",  KeyEvent.KEYCODE_MENU);
				
				put("L Shift",  KeyEvent.KEYCODE_SHIFT_LEFT);
				put("R Shift",  KeyEvent.KEYCODE_SHIFT_RIGHT);
				put("L Ctrl",  KeyEvent.KEYCODE_CTRL_LEFT);
				put("R Ctrl",  KeyEvent.KEYCODE_CTRL_RIGHT);
				put("L Alt",  KeyEvent.KEYCODE_ALT_LEFT);
				put("R Alt",  KeyEvent.KEYCODE_ALT_RIGHT);
				
				put("F1",  0x0083);
				put("F2",  0x0084);
				put("F3",  0x0085);
				put("F4",  0x0086);
				put("F5",  0x0087);
				put("F6",  0x0088);
				put("F7",  0x0089);
				put("F8",  0x008A);
				put("F9",  0x008B);
				put("F10",  0x008C);
				put("F11",  0x008D);
				put("F12",  0x008E);
				
				put("Insert",  KeyEvent.KEYCODE_INSERT);
				put("Del",  KeyEvent.KEYCODE_DEL);
				put("End",  KeyEvent.KEYCODE_MOVE_END);
				put("Pg Up",  KeyEvent.KEYCODE_PAGE_UP);
				put("Pg Down",  KeyEvent.KEYCODE_PAGE_DOWN);
				put("Esc",  KeyEvent.KEYCODE_ESCAPE);
				put("Function",  KeyEvent.KEYCODE_FUNCTION);
				
				put("X/Y",  0x000FFF06);
				put("Z/RZ",  0x000FFF07);
				put("S. Up",  0x000FFF00);
				put("S. Down",  0x000FFF01);
				put("L. Click",  0x000FFF02);
				put("M. Click",  0x000FFF03);
				put("R. Click",  0x000FFF04);
				put("Cursor",  0x000FFF05);
				put("Hover",  0x000FFF0A);
				put("Touch",  0x000FFF0B);
				put("B.T.",  0x000FFF0D);
				put("B.H.",  0x000FFF0C);
				put("Swipe L",  0x000FFF08);
				put("Swipe R",  0x000FFF09);
				put("Swipe U",  0x000FFF0E);
				put("Swipe D",  0x000FFF0F);
				put("+Speed",  0x000FFF10);
				put("-Speed",  0x000FFF11);
			}};
			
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
				put( -231, "Home");
				put( -232, "End");
				put( -233, "Pg Up");
				put( -234, "Pg Down");
				put( -235, "Esc");
				put( -236, "Enter");
				put( -237, "Function");
				
			}};
			
	public static void createHashMaps() {
		if (characterToKeyCodeTranslationLower == null) {
			characterToKeyCodeTranslationLower = new HashMap<String, Integer>();
			for (Map.Entry<String, Integer> e : characterToKeyCodeTranslation.entrySet()) {
				characterToKeyCodeTranslationLower.put(e.getKey().toLowerCase(), e.getValue());
			}
		}
		
		if (keyCodeToCharacterTranslation == null) {
			keyCodeToCharacterTranslation = new HashMap<Integer, String>();
			for (Map.Entry<String, Integer> e : characterToKeyCodeTranslation.entrySet()) {
				keyCodeToCharacterTranslation.put(e.getValue(), e.getKey());
			}
		}
	}
			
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
	
	public static final HashMap<Integer, String> keyCodeToQuadrant = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 1L;

		{
			put(0xB649, "RB");	// y
			put(0xF609, "RB");
			put(0xB54A, "RB");	// b
			put(0xF50A, "RB");
			put(0xB748, "RB");	// x
			put(0xF708, "RB");
			put(0xBE41, "RB");	// a
			put(0xFE01, "RB");
			
			put(0xBB44, "DP");	// l
			put(0xFB04, "DP");
			put(0xBC43, "DP");	// r
			put(0xFC03, "DP");
			put(0xBA45, "DP");	// u
			put(0xFA05, "DP");
			put(0xBD42, "DP");	// d
			put(0xFD02, "DP");
			
			put(0xB24E, "R1");
			put(0xF20E, "R1");
			put(0xB946, "R2");
			put(0xF906, "R2");
			put(0xB14D, "L1");
			put(0xF10D, "L1");
			put(0xB847, "L2");
			put(0xF807, "L2");
			
			put(0xA929, "LA");	//Click
			put(0xE919, "LA");
			put(0xAA2A, "RA");	//Click
			put(0xEA1A, "RA");
			
			put(0xBF40, "HO");
			put(0xFF00, "HO");
			put(0xB44B, "ST");
			put(0xF40B, "ST");
			put(0xB34C, "SE");
			put(0xF30C, "SE");
			
			// Analog stick directions
			// Left analog keys
			put(0xA323, "LA");
			put(0xE313, "LA");
			put(0xA424, "LA");
			put(0xE414, "LA");
			put(0xA121, "LA");
			put(0xE111, "LA");
			put(0xA222, "LA");
			put(0xE212, "LA");
			
			// Right analog keys
			put(0xA727, "RA");
			put(0xE717, "RA");
			put(0xA828, "RA");
			put(0xE818, "RA");
			put(0xA525, "RA");
			put(0xE515, "RA");
			put(0xA626, "RA");
			put(0xE616, "RA");
		}
	};
	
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
				 * 
				 * 10000: 	A
				 * 10001: 	B
				 * 10002: 	X
				 * 10003: 	Y
				 * */
				
				put(new Pair<Integer, Integer>( 10000,  10000), 0xBE41);
				put(new Pair<Integer, Integer>( 10000,  10001), 0xFE01);
				
				put(new Pair<Integer, Integer>( 10001,  10000), 0xB54A);
				put(new Pair<Integer, Integer>( 10001,  10001), 0xF50A);
				
				put(new Pair<Integer, Integer>( 10002,  10000), 0xB748);
				put(new Pair<Integer, Integer>( 10002,  10001), 0xF708);
				
				put(new Pair<Integer, Integer>( 10003,  10000), 0xB649);
				put(new Pair<Integer, Integer>( 10003,  10001), 0xF609);
				
				/** DPAD
				 * 
				 * 		UP
				 * LEFT     RIGHT
				 * 		DOWN
				 * */
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_UP, 10000), 0xBA45);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_UP, 10001), 0xFA05);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_RIGHT, 10000), 0xBC43);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_RIGHT, 10001), 0xFC03);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_DOWN, 10000), 0xBD42);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_DOWN, 10001), 0xFD02);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_LEFT, 10000), 0xBB44);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_DPAD_LEFT, 10001), 0xFB04);
							
				/**
				 * L1
				 * R1
				 * L2
				 * R2
				 */
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R1, 10000), 0xB24E);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R1, 10001), 0xF20E);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R2, 10000), 0xB946);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_R2, 10001), 0xF906);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L1, 10000), 0xB14D);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L1, 10001), 0xF10D);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L2, 10000), 0xB847);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_L2, 10001), 0xF807);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL, 10000), 0xB847);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL, 10001), 0xF807);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR, 10000), 0xB847);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR, 10001), 0xF807);
				
				/**
				 * Start button
				 */
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_START, 10000), 0xB44B);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_START, 10001), 0xF40B);
				
				/**
				 * Select
				 */
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_SELECT, 10000), 0xB34C);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_SELECT, 10001), 0xF30C);
				
				/** Analog Sticks
				 * 
				 * Layout:
				 * 
				 * 			UP
				 * 		LEFT  RIGHT
				 * 			DOWN
				 * 
				 * 10016:	UP
				 * 10017:	DOWN
				 * 10018:	RIGHT
				 * 10019:	LEFT
				 * */
				
				// Left Analog
				put(new Pair<Integer, Integer>( 10019,  10000), 0xA323);
				put(new Pair<Integer, Integer>( 10019,  10001), 0xE313);
				
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL,  10000), 0xA929);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBL,  10001), 0xE919);
				
				put(new Pair<Integer, Integer>( 10018,  10000), 0xA424);
				put(new Pair<Integer, Integer>( 10018,  10001), 0xE414);
				
				put(new Pair<Integer, Integer>( 10016,  10000), 0xA121);
				put(new Pair<Integer, Integer>( 10016,  10001), 0xE111);
				
				put(new Pair<Integer, Integer>( 10017,  10000), 0xA222);
				put(new Pair<Integer, Integer>( 10017,  10001), 0xE212);
				
				// Right Analog
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR,  10000), 0xAA2A);
				put(new Pair<Integer, Integer>( KeyEvent.KEYCODE_BUTTON_THUMBR,  10001), 0xEA1A);
				
				put(new Pair<Integer, Integer>( 10015,  10000), 0xA727);
				put(new Pair<Integer, Integer>( 10015,  10001), 0xE717);
				
				put(new Pair<Integer, Integer>( 10014,  10000), 0xA828);
				put(new Pair<Integer, Integer>( 10014,  10001), 0xE818);
				
				put(new Pair<Integer, Integer>( 10012,  10000), 0xA525);
				put(new Pair<Integer, Integer>( 10012,  10001), 0xE515);
				
				put(new Pair<Integer, Integer>( 10013,  10000), 0xA626);
				put(new Pair<Integer, Integer>( 10013,  10001), 0xE616);
				
				
				/** Home
				 * 
				 * 	HOME
				 * */
				put(new Pair<Integer, Integer>( 10020, 10000), 0xBF40);
				put(new Pair<Integer, Integer>( 10020, 10001), 0xFF00);
				
				
			}
	};
}
