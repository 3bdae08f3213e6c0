/*
 * Builds static lookup tables once in the static initializer and answers every query from them.
 * getKeyType sorts a key code into keyboard, gamepad, mouse or touch. The matching getter then
 * returns the bytes or the button number for that code. A code missing from the table raises
 * InvalidKeyException, named after the key. getShortenedText maps a long on-screen label to the
 * short name it is saved under.
 */
package com.xtremelabs.nyko.keyboard;

import android.util.SparseArray;
import android.view.KeyEvent;

import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.exceptions.InvalidKeyException;
import com.xtremelabs.nyko.profile.MappingManager;

import java.util.HashMap;

/**
 * What a profile's key codes mean to the controller: the kind of output, and the bytes that the
 * reprogramming packets carry for it.
 */
public class KeyHelper {

	public enum KeyType {
		KEYBOARD, GAMEPAD, MOUSE, TOUCH
	}

	/** Mouse keyboard labels and the names they are saved under. */
	public static final HashMap<String, String> mouseKeyShortenMap = new HashMap<String, String>();
	/** Touch keyboard labels and the names they are saved under. */
	public static final HashMap<String, String> touchKeyShortenMap = new HashMap<String, String>();
	/**
	 * Unlike the two public maps, this one is reached only through getShortenedText.
	 */
	private static final HashMap<String, String> gamepadKeyShortenMap = new HashMap<String, String>();

	/** Keyboard value: modifier bits, 0, HID usage id. */
	private static final SparseArray<byte[]> keyboardValues = new SparseArray<byte[]>();
	/** Gamepad value: bits of the two button bytes of the controller's input report. */
	private static final SparseArray<byte[]> gamepadValues = new SparseArray<byte[]>();
	/** Mouse button numbers, as ButtonComponent.setMouseButton takes them. */
	private static final SparseArray<Integer> mouseButtons = new SparseArray<Integer>();

	static {
		mouseKeyShortenMap.put("Scroll Up", "S. Up");
		mouseKeyShortenMap.put("Scroll Down", "S. Down");
		mouseKeyShortenMap.put("Left Click", "L. Click");
		mouseKeyShortenMap.put("Middle Click", "M. Click");
		mouseKeyShortenMap.put("Right Click", "R. Click");
		mouseKeyShortenMap.put("Mouse Cursor", "Cursor");

		touchKeyShortenMap.put("Analog Hover", "Hover");
		touchKeyShortenMap.put("Analog Touch", "Touch");
		touchKeyShortenMap.put("Button Hover", "B.H.");
		touchKeyShortenMap.put("Button Touch", "B.T.");
		touchKeyShortenMap.put("Swipe Left", "Swipe L");
		touchKeyShortenMap.put("Swipe Right", "Swipe R");
		touchKeyShortenMap.put("Swipe Up", "Swipe U");
		touchKeyShortenMap.put("Swipe Down", "Swipe D");
		touchKeyShortenMap.put("Increase Speed", "+Speed");
		touchKeyShortenMap.put("Decrease Speed", "-Speed");

		gamepadKeyShortenMap.put("X/Y Axis", "X/Y");
		gamepadKeyShortenMap.put("Z/RZ Axis", "Z/RZ");

		// Android's A..Z key codes are consecutive, so each letter gets usage 0x04 plus its
		// distance from A; C gives 0x06.
		for (int code = KeyEvent.KEYCODE_A; code <= KeyEvent.KEYCODE_Z; code++) {
			keyboardValues.put(code, usage(0x04 + code - KeyEvent.KEYCODE_A));
		}
		// Digits 1..9 start at usage 0x1E, so 5 gives 0x22. Digit 0 is not in this run, because
		// its usage 0x27 comes after 9's; it is set in the table below.
		for (int code = KeyEvent.KEYCODE_1; code <= KeyEvent.KEYCODE_9; code++) {
			keyboardValues.put(code, usage(0x1E + code - KeyEvent.KEYCODE_1));
		}
		// F1..F12 follow on from 0x3A, so F12 gives 0x45.
		for (int code = KeyEvent.KEYCODE_F1; code <= KeyEvent.KEYCODE_F12; code++) {
			keyboardValues.put(code, usage(0x3A + code - KeyEvent.KEYCODE_F1));
		}
		int[][] usages = {
				{KeyEvent.KEYCODE_0, 0x27}, {KeyEvent.KEYCODE_ENTER, 0x28},
				{KeyEvent.KEYCODE_ESCAPE, 0x29}, {KeyEvent.KEYCODE_DEL, 0x2A},
				{KeyEvent.KEYCODE_TAB, 0x2B}, {KeyEvent.KEYCODE_SPACE, 0x2C},
				{KeyEvent.KEYCODE_COMMA, 0x36}, {KeyEvent.KEYCODE_PERIOD, 0x37},
				{KeyEvent.KEYCODE_INSERT, 0x49}, {KeyEvent.KEYCODE_MOVE_HOME, 0x4A},
				{KeyEvent.KEYCODE_PAGE_UP, 0x4B}, {KeyEvent.KEYCODE_FORWARD_DEL, 0x4C},
				{KeyEvent.KEYCODE_MOVE_END, 0x4D}, {KeyEvent.KEYCODE_PAGE_DOWN, 0x4E},
				{KeyEvent.KEYCODE_DPAD_RIGHT, 0x4F}, {KeyEvent.KEYCODE_DPAD_LEFT, 0x50},
				{KeyEvent.KEYCODE_DPAD_DOWN, 0x51}, {KeyEvent.KEYCODE_DPAD_UP, 0x52},
				{KeyEvent.KEYCODE_MENU, 0x65}};
		for (int[] u : usages) {
			keyboardValues.put(u[0], usage(u[1]));
		}
		int[][] modifiers = {
				{KeyEvent.KEYCODE_CTRL_LEFT, 0x01}, {KeyEvent.KEYCODE_SHIFT_LEFT, 0x02},
				{KeyEvent.KEYCODE_ALT_LEFT, 0x04}, {KeyEvent.KEYCODE_CTRL_RIGHT, 0x10},
				{KeyEvent.KEYCODE_SHIFT_RIGHT, 0x20}, {KeyEvent.KEYCODE_ALT_RIGHT, 0x40}};
		// A modifier is carried in the first byte as one bit with usage 0, unlike the keys above,
		// which carry only a usage.
		for (int[] m : modifiers) {
			keyboardValues.put(m[0], new byte[] {(byte) m[1], 0, 0});
		}

		// Each row holds a key code, its bit in the first button byte and its bit in the second.
		// MODE and HOME share bit 0x10 of the second byte, so both program the same button.
		int[][] buttons = {
				{KeyEvent.KEYCODE_BUTTON_A, 0x01, 0}, {KeyEvent.KEYCODE_BUTTON_B, 0x02, 0},
				{KeyEvent.KEYCODE_BUTTON_C, 0x04, 0}, {KeyEvent.KEYCODE_BUTTON_X, 0x08, 0},
				{KeyEvent.KEYCODE_BUTTON_Y, 0x10, 0}, {KeyEvent.KEYCODE_BUTTON_Z, 0x20, 0},
				{KeyEvent.KEYCODE_BUTTON_L1, 0x40, 0}, {KeyEvent.KEYCODE_BUTTON_R1, 0x80, 0},
				{KeyEvent.KEYCODE_BUTTON_L2, 0, 0x01}, {KeyEvent.KEYCODE_BUTTON_R2, 0, 0x02},
				{KeyEvent.KEYCODE_BUTTON_SELECT, 0, 0x04}, {KeyEvent.KEYCODE_BUTTON_START, 0, 0x08},
				{KeyEvent.KEYCODE_BUTTON_MODE, 0, 0x10}, {KeyEvent.KEYCODE_HOME, 0, 0x10},
				{KeyEvent.KEYCODE_BUTTON_THUMBL, 0, 0x20}, {KeyEvent.KEYCODE_BUTTON_THUMBR, 0, 0x40}};
		for (int[] b : buttons) {
			gamepadValues.put(b[0], new byte[] {(byte) b[1], (byte) b[2]});
		}

		mouseButtons.put(Constants.CONST_LEFT_CLICK, 0);
		mouseButtons.put(Constants.CONST_RIGHT_CLICK, 1);
		mouseButtons.put(Constants.CONST_MIDDLE_CLICK, 2);
		mouseButtons.put(Constants.CONST_SCROLL_UP, 3);
		mouseButtons.put(Constants.CONST_SCROLL_DOWN, 4);
	}

	private static byte[] usage(int usageId) {
		return new byte[] {0, 0, (byte) usageId};
	}

	public static KeyType getKeyType(int keyCode) {
		// The checks run in this order: the mouse range, then the two axis codes or any code in
		// the gamepad table, then the touch range. Everything else, including a code with no table
		// entry, is treated as keyboard, so an unknown code fails later in getKeyboardValue.
		if (keyCode >= Constants.CONST_SCROLL_UP && keyCode <= Constants.CONST_MOUSE_CURSOR) {
			return KeyType.MOUSE;
		} else if (keyCode == Constants.CONST_AXIS_XY || keyCode == Constants.CONST_AXIS_ZRZ
				|| gamepadValues.get(keyCode) != null) {
			return KeyType.GAMEPAD;
		} else if (keyCode >= Constants.CONST_SWIPE_LEFT && keyCode <= Constants.CONST_SPEED_DECREASE) {
			return KeyType.TOUCH;
		}
		return KeyType.KEYBOARD;
	}

	public static byte[] getKeyboardValue(int keyCode) throws InvalidKeyException {
		// Example: KEYCODE_SHIFT_LEFT returns {0x02, 0, 0}, while a code absent from the table
		// throws.
		return valueOf(keyboardValues.get(keyCode), keyCode);
	}

	public static byte[] getGamepadButtonValue(int keyCode) throws InvalidKeyException {
		return valueOf(gamepadValues.get(keyCode), keyCode);
	}

	public static int getMouseButtonType(int keyCode) throws InvalidKeyException {
		// Example: CONST_RIGHT_CLICK returns 1, while a touch or axis code throws.
		return valueOf(mouseButtons.get(keyCode), keyCode);
	}

	/** A key the controller has no value for can't be programmed into it. */
	private static <T> T valueOf(T value, int keyCode) throws InvalidKeyException {
		if (value == null) {
			// The translation maps are built first so that the exception can carry the key's
			// readable name; a code without a name falls back to its number.
			MappingManager.createHashMaps();
			String name = MappingManager.keyCodeToCharacterTranslation.get(keyCode);
			throw new InvalidKeyException(name != null ? name : String.valueOf(keyCode),
					new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		return value;
	}

	/**
	 * The name a mouse, touch or axis key's label is saved under; any other label is its own
	 * name.
	 */
	public static String getShortenedText(String label) {
		// The maps are tried in order and the first one holding the label wins; an unmatched label
		// comes back unchanged.
		for (HashMap<String, String> map : new HashMap[] {mouseKeyShortenMap, touchKeyShortenMap,
				gamepadKeyShortenMap}) {
			if (map.containsKey(label)) {
				return map.get(label);
			}
		}
		return label;
	}
}
