package com.xtremelabs.nyko.callbacks;

import android.util.Pair;
import android.view.KeyEvent;

import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.sdk.NykoKeyEvent;
import com.xtremelabs.nyko.sdk.callbacks.NykoKeyEventCallback;

/**
 * Forwards remapped gamepad keys to the current input method and highlights the matching button on
 * the controller screen.
 */
public class ButtonEventCallback implements NykoKeyEventCallback {

	/**
	 * Press, up and down do nothing here; all handling happens in onKeyEvent.
	 */
	@Override
	public void onKeyPressed(int keyCode, NykoKeyEvent nykoKeyEvent) {

	}

	@Override
	public void onKeyUp(int keyCode, NykoKeyEvent nykoKeyEvent) {
		
	}

	@Override
	public void onKeyDown(int keyCode, NykoKeyEvent nykoKeyEvent) {
		
	}

	@Override
	public void onKeyEvent(int keyCode, NykoKeyEvent nykoKeyEvent) {
		// With no foreground activity the event is dropped entirely, including the key forwarding
		// to the input method.
		if (ActivityHandler.getActivity() == null) {
			return;
		}
		
		NLog.d("ButtonEventCallback : onKeyEvent : " + nykoKeyEvent.getKeyCode());

		// only gamepad up and down actions are remapped
		if (nykoKeyEvent.isFromGamepad() && 
				(nykoKeyEvent.getAction() == NykoKeyEvent.ACTION_UP || nykoKeyEvent.getAction() == NykoKeyEvent.ACTION_DOWN)) { 

			// The map is keyed by the pair (key code, action), so a press and a release map to
			// different bytes.
			if (MappingManager.nykoKeyCodeToBytes.get(new Pair<Integer, Integer>(keyCode, nykoKeyEvent.getAction())) == null) {
				//fail silently, since the below statement will crash
				return;
			}
			//retrieve the gotten byte
			int byteRemapped = MappingManager.nykoKeyCodeToBytes.get(new Pair<Integer, Integer>(keyCode, nykoKeyEvent.getAction()));

			//get the remapped KeyEvent
			KeyEvent keyEvent = NykoPreferences.getKeyEvent(byteRemapped);

			// Keys reach the input connection only outside edit, new and duplicate modes, and only
			// while one exists.
			if (!ControllerActivityHandler.isControllerInEditMode()
							&& !ControllerActivityHandler.isControllerInNewMode()
							&& !ControllerActivityHandler.isControllerInDuplicateMode()
							&& Common.getIme() != null
							&& Common.getIme().getCurrentInputConnection() != null) {
					
					//make sure this isn't an invalid key
					if(keyEvent.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN)
					{
						Common.getIme().getCurrentInputConnection().sendKeyEvent(keyEvent);	
						NLog.d("SENDING GLOBAL KEY: " + keyEvent.getKeyCode());
					}					
					else
						NLog.d("NOT SENDING UNKNOWN KEY: " + keyEvent.getKeyCode());

			} 

			//if we have a valid screen
			if(ActivityHandler.getActivity() != null)
				if(ActivityHandler.getActivity() instanceof ControllerActivity)
				{
					// This runs regardless of the mode check above, so the button is highlighted
					// in edit modes and for key code 0 too.
					try{		
						//update the background of the matching button
						ActivityHandler.getControllerActivity().setQuadrantButtonBackgroundByCode(byteRemapped, keyEvent.getAction());
					} catch(Exception e)
					{}
				}
		}
	}
}
