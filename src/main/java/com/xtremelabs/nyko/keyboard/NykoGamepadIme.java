/*
 * An input method service that picks which on-screen keyboard layout to show for the field being
 * edited. onCreate publishes the instance statically, and onInitializeInterface builds a simple
 * keyboard only when the device has no Bluetooth. onCreateInputView inflates the KeyboardView and
 * attaches a listener that matches that mode. onStartInputView then chooses a KeyboardType: the
 * simple keyboard without Bluetooth, a layout derived from the selected quadrant button's saved
 * mapping in the mapping fields, and OUTSIDE everywhere else.
 */
package com.xtremelabs.nyko.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.BluetoothManager;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.listeners.InputKeyboardListener;
import com.xtremelabs.nyko.listeners.SimpleKeyboardListener;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.reprogram.ReprogramHelper;
import com.xtremelabs.nyko.views.NykoQuadrantButton;

public class NykoGamepadIme extends InputMethodService {

	/**
	 * This is non-null only on devices without Bluetooth, and later methods test it as the
	 * no-Bluetooth flag instead of checking Bluetooth again.
	 */
	private NykoKeyboard noBluetoothKeyboard = null;
	private KeyboardView keyboardLayout = null;
	protected KeyboardType selectedKeyboardType = KeyboardType.DEFAULT;

	public void setSelectedKeyboardType(KeyboardType selectedKeyboardType) {
		NLog.d("NykoGamepadIme setSelectedKeyboardType: "
				+ selectedKeyboardType.name());
		this.selectedKeyboardType = selectedKeyboardType;
		// keyboardLayout is null until onCreateInputView has run, so calling this earlier throws
		// NullPointerException.
		keyboardLayout.setKeyboard(getSelectedKeyboardType().getNykoKeyboard());
	}

	public KeyboardType getSelectedKeyboardType() {
		return selectedKeyboardType;
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		return false; // always use regular-size text box
	}

	/**
	 * Set in onCreate, so getInstance returns null before the service has been created.
	 */
	static NykoGamepadIme instance = null;

	public static NykoGamepadIme getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NLog.d("OnCreate for IME called");

		if (!BluetoothManager.deviceHasBluetooth()) {
			NLog.d("Bluetooth is not supported on this device....");
		}

		instance = this;
		Common.setIme(this);
	}

	@Override
	public void onInitializeInterface() {
		super.onInitializeInterface();
		NLog.d("Nyko IME is initializing! onInitializeInterface()");

		// The selection read here is written back at the end, after the Bluetooth branch clears
		// it.
		NykoQuadrantButton quadrantButton = NykoPreferences
				.getSelectedQuadrantButton();

		if (BluetoothManager.deviceHasBluetooth()) {
			NykoPreferences.setSelectedQuadrantButton(null);
		} else {
			noBluetoothKeyboard = new NykoKeyboard(R.xml.nyko_simple_keyboard);
		}

		NykoPreferences.setSelectedQuadrantButton(quadrantButton);
	}

	@Override
	public View onCreateInputView() {
		super.onCreateInputView();
		NLog.d("onCreateInputView called");
		keyboardLayout = (KeyboardView) getLayoutInflater().inflate(
				R.layout.keyboard_input, null);

		// In simple-keyboard mode the listener is bound to the view only, while the full listener
		// also receives this service.
		if (noBluetoothKeyboard != null) {
			keyboardLayout.setOnKeyboardActionListener(new SimpleKeyboardListener(
					keyboardLayout));
		} else {
			keyboardLayout
					.setOnKeyboardActionListener(new InputKeyboardListener(
							keyboardLayout, this));
		}

		keyboardLayout.setPreviewEnabled(false);

		return keyboardLayout;
	}

	public enum KeyboardType {
		/**
		 * Each type names a keyboard XML resource, and getNykoKeyboard builds a new NykoKeyboard
		 * from it on every call; nothing is cached.
		 */
		DEFAULT(R.xml.nyko_ime_keyboard), SHIFTED(R.xml.nyko_ime_keyboard_shifted), SIMPLE(
				R.xml.nyko_simple_keyboard), GAMEPAD(R.xml.nyko_ime_gamepad), OUTSIDE(
				R.xml.nyko_ime_outside_keyboard), MOUSE(R.xml.nyko_ime_mouse), TOUCH(
				R.xml.nyko_ime_touch);

		int resId;

		private KeyboardType(int resId) {
			this.resId = resId;
		}

		public NykoKeyboard getNykoKeyboard() {
			return new NykoKeyboard(resId);
		}
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		// Together these flags keep the extract UI and fullscreen mode off for every field.
		info.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN;

		super.onStartInputView(info, restarting);
		NLog.d("NykoGamepadIme : onStartInputView() restarting: " + restarting);

		// True for the mapping screen's direction, center and single-button fields, which take a
		// key mapping rather than text.
		boolean mappingField = info.fieldId == R.id.top || info.fieldId == R.id.bottom
				|| info.fieldId == R.id.left || info.fieldId == R.id.right
				|| info.fieldId == R.id.singleButton
				|| info.fieldId == R.id.center;
		if (noBluetoothKeyboard != null) {
			// In any other field the simple keyboard types, so no quadrant button is selected.
			if (!mappingField) {
				NykoPreferences.setSelectedQuadrantButton(null);
			}
			keyboardLayout.setKeyboard(noBluetoothKeyboard);
			NLog.d("showing SIMPLE keyboard.......");
			this.setSelectedKeyboardType(KeyboardType.SIMPLE);
		} else if (mappingField) {
			// This keyboard is for mapping
			NLog.d("showing CUSTOM keyboard.......");
			// This requires a selected quadrant button; with no selection, getSavedString is
			// called on null and throws.
			setMappingKeyboard(NykoPreferences.getSelectedQuadrantButton()
					.getSavedString());
		} else {
			// Both branches show the OUTSIDE layout, so the package name changes only the log
			// message.
			if (info.packageName.contains("xtreme")) {
				NLog.d("showing FULL keyboard.......");
				this.setSelectedKeyboardType(KeyboardType.OUTSIDE);
			} else {
				NLog.d("showing OUTSIDE keyboard.......");
				this.setSelectedKeyboardType(KeyboardType.OUTSIDE);
			}
		}
	}

	/**
	 * Picks a layout in priority order: TOUCH if the current profile has touch mappings; DEFAULT
	 * for a single letter or Space, comma, period or NONE.; SHIFTED for a single digit or a
	 * modifier, function or navigation key; then MOUSE or TOUCH if the string is a shortened mouse
	 * or touch key name; otherwise GAMEPAD. For example, "A" gives DEFAULT, while "7" and "F5"
	 * give SHIFTED. mapping must not be null.
	 */
	private void setMappingKeyboard(String mapping) {
		boolean letterEnabled = false;
		boolean keyboardExtension = false;
		boolean numEnabled = false;
		boolean shiftEnabled = false;

		// See if this game is touch only...
		if (ReprogramHelper.hasTouchMappings(ProfileManager.get()
				.getCurrentProfile())) {
			this.setSelectedKeyboardType(KeyboardType.TOUCH);
		} else {
			NLog.d("Showing the proper keyboard...........");

			// See if this mapping requires lower keys
			if (mapping.length() == 1 && Character.isLetter(mapping.charAt(0))) {
				letterEnabled = true;
			}

			// See if this mapping requires keyboard layout
			if (mapping.equals("Space") || mapping.equals(",")
					|| mapping.equals(".") || mapping.equals("NONE.")) {
				keyboardExtension = true;
			}

			// See if this mapping requires numbers
			if (mapping.length() == 1 && Character.isDigit(mapping.charAt(0))) {
				numEnabled = true;
			}

			// See if this mapping requires shift characters
			if (mapping.equals("L Shift") || mapping.equals("R Shift")
					|| mapping.equals("L Ctrl") || mapping.equals("R Ctrl")
					|| mapping.equals("L Alt") || mapping.equals("R Alt")
					|| mapping.equals("F1") || mapping.equals("F2")
					|| mapping.equals("F3") || mapping.equals("F4")
					|| mapping.equals("F5") || mapping.equals("F6")
					|| mapping.equals("F7") || mapping.equals("F8")
					|| mapping.equals("F9") || mapping.equals("F10")
					|| mapping.equals("F11") || mapping.equals("F12")
					|| mapping.equals("Insert") || mapping.equals("Del.")
					|| mapping.equals("Home") || mapping.equals("End")
					|| mapping.equals("Pg Up") || mapping.equals("Pg Down")
					|| mapping.equals("Esc") || mapping.equals("Enter")
					|| mapping.equals("Function")) {
				shiftEnabled = true;
			}

			// These lookups scan every value in the maps, and they decide the layout only when
			// none of the four flags above is set.
			boolean mouseKey = KeyHelper.mouseKeyShortenMap.values().contains(
					mapping);
			boolean touchKey = KeyHelper.touchKeyShortenMap.values().contains(
					mapping);

			// Set the proper keyboard view with the mapping profile and set it
			// up
			if (letterEnabled || keyboardExtension) {
				setSelectedKeyboardType(KeyboardType.DEFAULT);
			} else if (numEnabled || shiftEnabled) {
				setSelectedKeyboardType(KeyboardType.SHIFTED);
			} else {
				if (mouseKey) {
					setSelectedKeyboardType(KeyboardType.MOUSE);
				} else if (touchKey) {
					setSelectedKeyboardType(KeyboardType.TOUCH);
				} else {
					setSelectedKeyboardType(KeyboardType.GAMEPAD);
				}
			}
		}
	}

	/**
	 * Returning true shows the keyboard even while a hardware keyboard is attached, where the base
	 * class would otherwise hide it.
	 */
	@Override
	public boolean onEvaluateInputViewShown() {
		return true;
	}

	public KeyboardView getKeyboardView() {
		return this.keyboardLayout;
	}
}
