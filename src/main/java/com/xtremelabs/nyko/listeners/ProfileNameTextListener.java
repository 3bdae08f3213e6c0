/*
 * Handles touch-down on the profile name field: checks the input method through a prompt, puts
 * quadrants in edit mode on the controller screen, and clears the helper hint text.
 */
package com.xtremelabs.nyko.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;

public class ProfileNameTextListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		EditText editor = (EditText) v;

		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// A false result consumes the touch, so the field does not handle it.
			if (!NykoInputMethodHelper.handleInputMethodWithPrompt())
			{
				return true;
			}
			if (v.getContext() instanceof ControllerActivity) 
			{
				((ControllerActivity) v.getContext()).quadrantsInEditMode(true);
			}
			if (editor.getText().toString().contains(Common.getString(R.string.editTextHelper))) 
			{
				editor.setText("");
			}
			
			// Returning false lets the field handle the touch as usual.
			return false;
		}
		return false;
	}
}
