/*
 * Responds to keyboard view events with haptic feedback on press and with closing the popups on
 * swipe down. Every other event is only logged, so a subclass overrides just the events it needs.
 */
package com.xtremelabs.nyko.listeners;

import android.inputmethodservice.KeyboardView;
import android.view.HapticFeedbackConstants;

import com.xtremelabs.nyko.common.NLog;

/**
 * Listener of the IME's keyboard view. Each key is a NykoKeyboard.NykoKey whose onReleased does
 * the key's work, so the listener gives feedback only and commits nothing itself.
 */
public class SimpleKeyboardListener implements KeyboardView.OnKeyboardActionListener {

	/**
	 * Protected so that subclasses such as InputKeyboardListener can reach the same view.
	 */
	protected final KeyboardView keyboardView;

	public SimpleKeyboardListener(KeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	@Override
	public void onPress(int primaryCode) {
		// Runs on every press, before the key's release does its work.
		keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
	}

	@Override
	public void onRelease(int primaryCode) {
		NLog.d("Key released: " + primaryCode);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		NLog.d("Key: " + primaryCode);
	}

	@Override
	public void onText(CharSequence text) {
		NLog.d("Key text: " + text);
	}

	/** A swipe down closes the keyboard's popups. */
	@Override
	public void swipeDown() {
		keyboardView.closing();
	}

	@Override
	public void swipeLeft() {
		NLog.d("Keyboard swiped left");
	}

	@Override
	public void swipeRight() {
		NLog.d("Keyboard swiped right");
	}

	@Override
	public void swipeUp() {
		NLog.d("Keyboard swiped up");
	}
}
