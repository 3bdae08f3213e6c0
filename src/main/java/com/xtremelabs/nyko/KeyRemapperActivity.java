package com.xtremelabs.nyko;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Class that should be used as a base activity for Nyko functionality. Most
 * activities in the application use Nyko functionality. This class handles
 * remapping keys into functional remappings for the Android layout.
 */
public class KeyRemapperActivity extends Activity {
	/**
	 * Set by an A press. While set, BACK is delivered as DPAD_CENTER.
	 */
	boolean m_switchNextKeyAction = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_A:
			// Copies every field except the key code, so A reaches the views as BUTTON_X.
			KeyEvent newStartEvent = new KeyEvent(event.getDownTime(),
					event.getEventTime(), event.getAction(),
					KeyEvent.KEYCODE_BUTTON_X, event.getRepeatCount(),
					event.getMetaState(), event.getDeviceId(),
					event.getScanCode(), event.getFlags(), event.getSource());

			m_switchNextKeyAction = true;
			return super.dispatchKeyEvent(newStartEvent);

		case KeyEvent.KEYCODE_BACK:
			if (m_switchNextKeyAction) {
				KeyEvent newBackEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
						KeyEvent.KEYCODE_DPAD_CENTER, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(),
						event.getScanCode(), event.getFlags(), event.getSource());

				// The flag clears only on ACTION_UP, so both the down and the up of that BACK
				// press are rewritten.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					m_switchNextKeyAction = false;
				}
				return super.dispatchKeyEvent(newBackEvent);
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}
}
