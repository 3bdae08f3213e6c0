package com.xtremelabs.nyko;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * AlertDialog builder that converts key events for Nyko controllers.
 * 
 * Makes new dialogs translate buttons correctly.
 */
public class KeyRemapperDialogBuilder extends AlertDialog.Builder {

	/**
	 * Constructor that sets up the KeyListener for the Dialog and does all the
	 * key remapping.
	 * 
	 * @param ctx
	 *            The context of the dialog.
	 */
	public KeyRemapperDialogBuilder(Context ctx) {
		super(ctx);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			// The flag lives in this one listener, so it is shared by every dialog created from
			// this builder.
			boolean m_switchNextKeyAction = false;

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// After an A press, BACK is resent to the dialog as DPAD_CENTER and consumed. A
				// itself is not consumed, since false is returned.
				if (keyCode == KeyEvent.KEYCODE_BACK && m_switchNextKeyAction) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						m_switchNextKeyAction = false;
					}

					KeyEvent newBackEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
							KeyEvent.KEYCODE_DPAD_CENTER,
							event.getRepeatCount(),
							event.getMetaState(),
							event.getDeviceId(),
							event.getScanCode(),
							event.getFlags(),
							event.getSource());

					((Dialog) dialog).dispatchKeyEvent(newBackEvent);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BUTTON_A) {
					m_switchNextKeyAction = true;
				}

				return false;
			}
		});
	}
}
