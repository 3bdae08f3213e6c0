/*
 * Extends the base listener's swipe-down handling: after the base closes the keyboard's popups, it
 * asks NykoGamepadIme to hide itself.
 */
package com.xtremelabs.nyko.listeners;

import android.inputmethodservice.KeyboardView;

import com.xtremelabs.nyko.keyboard.NykoGamepadIme;

/**
 * Listener of the IME's keyboard view on a device with Bluetooth; a swipe down also hides the
 * input method.
 */
public class InputKeyboardListener extends SimpleKeyboardListener {

	private final NykoGamepadIme ime;

	public InputKeyboardListener(KeyboardView keyboardView, NykoGamepadIme ime) {
		super(keyboardView);
		this.ime = ime;
	}

	@Override
	public void swipeDown() {
		super.swipeDown();
		ime.requestHideSelf(0);
	}
}
