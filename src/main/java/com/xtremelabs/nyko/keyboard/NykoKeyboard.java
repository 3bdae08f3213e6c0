/*
 * Builds the on-screen keyboard that sets what each button of the gamepad controller screen does,
 * and runs the keys' press logic. createKeyFromXml runs once per key while the layout is parsed.
 * It uses the button saved by NykoPreferences as selected to give each key a drawable: the key
 * matching that button's mapping gets its border colour, and the tab for the current keyboard type
 * gets a tab drawable. When a key is released, NykoKey.onReleased either switches the keyboard
 * type or sends the key's label or code on. That either types text into the current input
 * connection or writes a new mapping to the selected button and its quadrant. All keys share one
 * static ime and keyboardView, which the constructor refreshes.
 */
package com.xtremelabs.nyko.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.keyboard.NykoGamepadIme.KeyboardType;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.views.DialogHandler;
import com.xtremelabs.nyko.views.NykoKeyDrawable;
import com.xtremelabs.nyko.views.NykoQuadrantButton;
import com.xtremelabs.nyko.views.NykoTabbedKeyDrawable;
import com.xtremelabs.nyko.views.Quadrant;

public class NykoKeyboard extends Keyboard{
	public static final int FONT_SIZE = 20;
	private static final int MAX_LENGTH_OF_TRANSLATION = 6;
	/**
	 * Static and shared by every keyboard and key; each new NykoKeyboard overwrites it, so keys
	 * always act on the most recently built keyboard's IME and view.
	 */
	protected static NykoGamepadIme ime;
	protected static KeyboardView keyboardView;
	
	public NykoKeyboard(int layoutTemplateResId){
		super(NykoGamepadIme.getInstance(), layoutTemplateResId);
		
		// Set after super() returns, while super() has already called createKeyFromXml for each
		// key, so that method fetches the IME instance itself instead of relying on this field.
		ime = NykoGamepadIme.getInstance();
		keyboardView = ime.getKeyboardView();
	}
	
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		NykoKey keyboardKey = new NykoKey(res, parent, x, y, parser);
		ime = NykoGamepadIme.getInstance();
		Drawable newIconDrawable = null;
		
		if (NykoPreferences.getSelectedQuadrantButton() != null){
			int borderColour = NykoPreferences.getSelectedQuadrantButton().getColour();
			String selectedQuadrantButtonText = NykoPreferences.getSelectedQuadrantButton().getSavedString();
			
			if(keyboardKey.label != null){
				if (!Common.isTouchSupported() && keyboardKey.label.equals("Touch")){
					keyboardKey.label = "Touch Disabled";
				}
				
				// Keeps the label text before it may be nulled further down, because onReleased
				// dispatches on labelText, not on label.
				keyboardKey.setLabelText(keyboardKey.label.toString());
				// An "Unassigned" key counts as matching a button saved as "NONE", so that key
				// gets the border rather than a plain drawable.
				boolean pressedUnassignedKey = (keyboardKey.label.toString().equals("Unassigned") && selectedQuadrantButtonText.equals("NONE"));
				
				// Keys whose shortened label differs from the selected button's saved string get
				// no border. The tab for the active keyboard type is the exception and is drawn as
				// a tab.
				if(!KeyHelper.getShortenedText(keyboardKey.label.toString()).equals(selectedQuadrantButtonText) && !pressedUnassignedKey) {
					
					// Check for any key that matches the currently selected keyboard type
					if ((keyboardKey.label.toString().equals("Keyboard") && ime.getSelectedKeyboardType() == KeyboardType.DEFAULT) ||
						(keyboardKey.label.toString().equals("Gamepad") && ime.getSelectedKeyboardType() == KeyboardType.GAMEPAD) ||
			    		(keyboardKey.label.toString().equals("Mouse") && ime.getSelectedKeyboardType() == KeyboardType.MOUSE)) {
						NLog.d("Colouring Button: " + keyboardKey.label);
		    			newIconDrawable = new NykoTabbedKeyDrawable(keyboardKey.label.toString(),FONT_SIZE, keyboardKey.width,
							keyboardKey.height, 0, 0);
		    		} 
		    		else {
		    			newIconDrawable = new NykoKeyDrawable(keyboardKey.label.toString(),FONT_SIZE, Color.TRANSPARENT, keyboardKey.width, 
								keyboardKey.height, 0, 0);
		    		
		    		}
					
				}
	    		else if(keyboardKey.label != null){
	    			
	    			newIconDrawable = new NykoKeyDrawable(keyboardKey.label.toString(),FONT_SIZE, borderColour, keyboardKey.width, 
							keyboardKey.height, 0, 0);
	    		}
			}else{
				// Icon-only keys have no label, so their match is found by translating the first
				// key code through the special-key table and comparing that with the button's
				// saved string.
				String specialKey = MappingManager.specialKeyTranslation.get(keyboardKey.codes[0]);
				if ( specialKey != null && specialKey.equals(selectedQuadrantButtonText)){
					// The offsets are half the icon's own size. For example, a 40x40 icon gives
					// 20, 20 to the border drawable.
					newIconDrawable = new NykoKeyDrawable(null, 0 , borderColour, keyboardKey.width, 
							keyboardKey.height, keyboardKey.icon.getIntrinsicWidth()/2, keyboardKey.icon.getIntrinsicHeight()/2);
				
				}else{
					newIconDrawable = new NykoKeyDrawable(null, 0, Color.TRANSPARENT, keyboardKey.width, 
							keyboardKey.height, 0, 0);
				}
			}
			
			
			// The new drawable is placed beneath the original icon in a LayerDrawable, so the
			// border or text is drawn behind the icon.
			if(keyboardKey.icon != null) {
				Drawable[] drawables = new Drawable[]{newIconDrawable, keyboardKey.icon};
				keyboardKey.icon = new LayerDrawable(drawables);
				
				
			}
			else {
				keyboardKey.icon = newIconDrawable;
			}
			
			if(ime.getSelectedKeyboardType() != KeyboardType.OUTSIDE){
				keyboardKey.label = null;
			}
		}
		
		return keyboardKey;
	}
	

	class NykoKey extends Key{
		
		String labelText;

		public NykoKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
		}
		
		public boolean isInside(int x, int y){
			// For the cancel key, the touch point is moved up 10 pixels before the bounds test, so
			// that key's hit area sits 10 pixels lower than its drawn bounds.
			return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL? y- 10: y);
		}
		
		public String getLabelText() {
			return labelText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}
		
		public void onPressed(){
			super.onPressed();
		}
		
		/**
		 * Sends a full press: a down event followed by an up event with the same code on the
		 * current input connection.
		 */
		private void keyDownUp(int keyEventCode) {
			ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
			ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}
		
		private void handleShift() {
			// Toggles shift. handleCharacter also calls this after one shifted letter, so shift
			// acts once and then turns off.
			keyboardView.setShifted(!keyboardView.isShifted());	
		}
		
		private void handleBackspace() {
			keyDownUp(KeyEvent.KEYCODE_DEL);
		}
		
		/**
		 * Asks the IME to hide its window, then tells the keyboard view it is closing.
		 */
		private void handleCancel() {
			ime.requestHideSelf(0);
			keyboardView.closing();
		}
		
		/**
		 * Types the character into the text field or turns it into a mapping for the selected
		 * button, depending on the keyboard type and whether a button is selected.
		 */
		private void handleCharacter(int primaryKeyCode){
						
			NykoQuadrantButton quadrantButton = NykoPreferences.getSelectedQuadrantButton();
			NykoGamepadIme.KeyboardType type =ime.getSelectedKeyboardType();
			
			//When the keyboard area is outside the gamepad, or no quadrant button is selected (the
			// simple keyboard in a text field), the normal ime input is sent commiting text
			if (type == KeyboardType.OUTSIDE || quadrantButton == null){
				// Code 12 is not committed as text; it is sent as an Enter key press.
				if (primaryKeyCode == 12){
					keyDownUp(KeyEvent.KEYCODE_ENTER);
				}else{
					if (ime.isInputViewShown()) {
						if (keyboardView.isShifted()) {
							// Uppercases the code point, then turns shift off, so a shifted 'a'
							// (97) is committed as 'A' (65).
							primaryKeyCode = Character.toUpperCase(primaryKeyCode);
							handleShift();
						}
					}
					ime.getCurrentInputConnection().commitText(String.valueOf((char) primaryKeyCode), 1);
				}
					
		    //When inside the keyboard area is on top of the gamepad the
			//  the selected button is reprogrammed
			}else{
				// A code with an entry in the special-key table is saved under its translated
				// name; any other code is saved as its single character.
				String gamepadKey = MappingManager.specialKeyTranslation.get(primaryKeyCode);
					
				if (gamepadKey != null){
					quadrantButton.setTextAndSave(gamepadKey);
				}else{
					quadrantButton.setTextAndSave(String.valueOf((char) primaryKeyCode));
				}
				
				hideKeyboardIfNotInSimpleMode();
			}
		}
	
		/**
		 * Routes the standard Keyboard codes to their handlers. Mode change is ignored, and every
		 * other code is treated as a character.
		 */
		public void handleKeycode(int primaryCode) {
			NLog.d("OnKey from inputKeyboardListener called.  primaryCode (" + primaryCode + ")");
			switch (primaryCode) {
				case Keyboard.KEYCODE_DELETE:
					handleBackspace();
					break;
				case Keyboard.KEYCODE_SHIFT:
					handleShift();
					break;
				case Keyboard.KEYCODE_CANCEL:
					handleCancel();
					break;
				case Keyboard.KEYCODE_MODE_CHANGE:
					break;
				default:
					handleCharacter(primaryCode);
					break;
			}
		}

		/**
		 * In SIMPLE mode the keyboard stays open after a key is handled; in every other mode it is
		 * hidden.
		 */
		public void hideKeyboardIfNotInSimpleMode() {
			if (ime.getSelectedKeyboardType() != NykoGamepadIme.KeyboardType.SIMPLE) {
				hideKeyboard();
			}
		}

		public void hideKeyboard() {
			// Hides the soft input for the controller screen's root window with HIDE_NOT_ALWAYS,
			// then moves focus back to that root view.
			InputMethodManager mgr = (InputMethodManager) ActivityHandler.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null) {
				mgr.hideSoftInputFromWindow(ActivityHandler.getControllerActivity().getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				ActivityHandler.getControllerActivity().getRootView().requestFocus();
			}
		}
		
		@Override
		public void onReleased(boolean inside){
			super.onReleased(inside);
			// labelText is null when createKeyFromXml never set it (no selected button), so it is
			// replaced by "" to keep the equalsIgnoreCase chain below from throwing.
			if (labelText == null) {
				labelText = "";
			}
			
			// Any exception while handling the key is caught and only logged, so a failed mapping
			// does not stop the key release.
			try {
				NLog.d("NykoKey  : onRelease()");

				if (labelText.equalsIgnoreCase("clear all")){
					handleClearAll();
					hideKeyboardIfNotInSimpleMode();
									
				}else if (labelText.equalsIgnoreCase("done") || codes[0] == -202019){
					handleCancel();
					
				} else if (labelText.equalsIgnoreCase("gamepad")) {
				    ime.setSelectedKeyboardType(KeyboardType.GAMEPAD);
				    
				} else if (labelText.equalsIgnoreCase("touch disabled")) {
				    DialogHandler.showTouchNotSupportedDialog();
				    
				} else if (labelText.equalsIgnoreCase("keyboard")) {
				    ime.setSelectedKeyboardType(KeyboardType.DEFAULT);
				    
				} else if (labelText.equalsIgnoreCase("mouse")) {
				    ime.setSelectedKeyboardType(KeyboardType.MOUSE);
				    
				} else if (labelText.equalsIgnoreCase("more")) { 
				    ime.setSelectedKeyboardType(KeyboardType.SHIFTED);
				    
				}  else if (labelText.equalsIgnoreCase("touch")) {
				    
				} else if (labelText.equalsIgnoreCase("back") && ime.getSelectedKeyboardType() == KeyboardType.SHIFTED) {
				    ime.setSelectedKeyboardType(KeyboardType.DEFAULT);
				    
				} else {
				    // Keys that are not tab or control keys are handled by the handler for the
				    // current keyboard type.
				    if(ime.getSelectedKeyboardType() == KeyboardType.MOUSE) {
				    	handleMouseKeySelected();
				    } else if (ime.getSelectedKeyboardType() == KeyboardType.TOUCH) {
				    	handleTouchKeySelected();
				    } else {
				    	handleOtherKeySelected();
				    }
				}
			} catch (Exception oe) {
				NLog.d("Could not handle the key " + labelText + ", because of " + oe);
			}
		}

		/**
		 * Applies a plain key or an axis key to the selected button, or passes the key code on to
		 * handleKeycode.
		 */
		public void handleOtherKeySelected() {
			NykoQuadrantButton quadrantButton = NykoPreferences.getSelectedQuadrantButton();
								
			if (ime.getSelectedKeyboardType() != NykoGamepadIme.KeyboardType.OUTSIDE && quadrantButton != null) {
				// On an analog stick's direction button in GAMEPAD mode, only the two axis keys,
				// the four directions and Unassigned are accepted. Anything else shows a
				// not-supported dialog and leaves the mapping as it is.
				if (isQuandrantButtonAnalog(quadrantButton)){
					if (ime.getSelectedKeyboardType() == NykoGamepadIme.KeyboardType.GAMEPAD){
						if(	!labelText.equals("X/Y Axis") && 
							!labelText.equals("Z/RZ Axis") && 
							!labelText.equalsIgnoreCase("Up") && 
							!labelText.equalsIgnoreCase("Left") && 
							!labelText.equalsIgnoreCase("Right") &&
							!labelText.equalsIgnoreCase("Unassigned") &&
							!labelText.equalsIgnoreCase("Down")
								){
							DialogHandler.displayNotSupportedDialog();
							return;
						}
					}
				}
				// Once the key is accepted, an existing analog mapping (axis, cursor, hover or
				// touch) on the selected button is reset to NONE before anything new is assigned.
				changeQuadrantAnalogButtonsToNone(quadrantButton);
			}
					
			// An axis label maps the whole quadrant: all four direction buttons get the axis's
			// shortened text, and then a reprogram dialog is shown.
			if(labelText.equals("X/Y Axis") || labelText.equals("Z/RZ Axis")){
				/**
				 * Set text on all quadrant buttons
				 */
				String keyString = KeyHelper.getShortenedText(labelText);
				updateQuadrantButtonTextForAnalog(keyString,quadrantButton);
				
				hideKeyboardIfNotInSimpleMode();
				DialogHandler.showReprogramNecessaryDialg();
				
			} else if (codes.length > 0){
				handleKeycode(codes[0]);				
			}
		}
		
		/**
		 * Maps hover and touch functions to the selected button. Analog hover or touch may only go
		 * on an analog stick's direction button, and button hover or touch needs analog hover or
		 * touch on the same side.
		 */
		public void handleTouchKeySelected() {
			NykoQuadrantButton quadrantButton = NykoPreferences.getSelectedQuadrantButton();
			Quadrant rightQuadrant = (Quadrant)quadrantButton.getRootView().findViewById(R.id.rightAnalogQuadrant);
			Quadrant leftQuadrant =  (Quadrant)quadrantButton.getRootView().findViewById(R.id.leftAnalogQuadrant);
			Quadrant quadrant = getQuadrantFromQuadrantButton(quadrantButton);

			// Only one direction button of each stick is read, as a sample of that stick's
			// mapping, since setQuadrantText writes the same string to all four of them.
			String rightAnalogText = ((NykoQuadrantButton)rightQuadrant.findViewById(R.id.right)).getText().toString();
			String leftAnalogText = ((NykoQuadrantButton)leftQuadrant.findViewById(R.id.left)).getText().toString();
			
			if(isQuandrantButtonAnalog(quadrantButton)){
				
				if(labelText.equalsIgnoreCase("unassigned")){
					setQuadrantText("NONE",quadrant);
					hideKeyboardIfNotInSimpleMode();
					return;
					
				} else if (!labelText.equals("Analog Hover") && !labelText.equals("Analog Touch")){
					DialogHandler.displayNotSupportedDialog();
				    return;
				    
				} else { 
					// Moving analog touch or hover clears both sticks first. The button text is
					// blanked before the new mapping is written further down.
					setQuadrantText("NONE", rightQuadrant);
					setQuadrantText("NONE", leftQuadrant);
					quadrantButton.setText("");
						
					// When analog touch moves to the left stick, button hover or touch entries on
					// R1, R2 and the right stick's centre are reset. The right-stick case resets
					// the mirrored left-side buttons.
					if (quadrant.getId() == R.id.leftAnalogQuadrant){
						resetNykoQuadrantButtonIfIsTouch(R.id.r1Button,R.id.singleButton);
						resetNykoQuadrantButtonIfIsTouch(R.id.r2Button,R.id.singleButton);
						resetNykoQuadrantButtonIfIsTouch(R.id.rightAnalogQuadrant,R.id.center);
					}
					if (quadrant.getId() == R.id.rightAnalogQuadrant){
						resetNykoQuadrantButtonIfIsTouch(R.id.l1Button,R.id.singleButton);
						resetNykoQuadrantButtonIfIsTouch(R.id.l2Button,R.id.singleButton);
						resetNykoQuadrantButtonIfIsTouch(R.id.leftAnalogQuadrant,R.id.center);
					}
				}
									
			} else if (labelText.equals("Button Hover") || labelText.equals("Button Touch")){
				// If the right stick has no hover or touch mapping, the left stick must have one.
				// Then only L1, L2 or the left stick's centre may take button hover or touch.
				if(!rightAnalogText.equals("Hover") && !rightAnalogText.equals("Touch")){
					if(!leftAnalogText.equals("Hover") && !leftAnalogText.equals("Touch")){
						DialogHandler.displayButtonTouchNotSupportedDialog();
						return;
					}
					
					if(quadrant.getId() == R.id.l1Button || quadrant.getId() == R.id.l2Button ||
							(quadrant.getId() == R.id.leftAnalogQuadrant && quadrantButton.getId() == R.id.center)){
						;
					} else {
						DialogHandler.displayButtonTouchNotSupportedDialog();
						return;
					}
				} else {
					// When the right stick has hover or touch, only R1, R2 or the right stick's
					// centre may take button hover or touch.
					if(quadrant.getId() == R.id.r1Button || quadrant.getId() == R.id.r2Button ||
							(quadrant.getId() == R.id.rightAnalogQuadrant && quadrantButton.getId() == R.id.center)){
						;
					} else {
						DialogHandler.displayButtonTouchNotSupportedDialog();
						return;
					}			
				}
				
			} else if (labelText.equals("Increase Speed") || labelText.equals("Decrease Speed")){
				// Speed keys are refused on triggers and on any centre button. They are then
				// allowed only when the left stick has hover or touch, and that case shows a help
				// dialog before the mapping continues.
				if(quadrant.getId() == R.id.r1Button || quadrant.getId() == R.id.r2Button || quadrantButton.getId() == R.id.center || 
						quadrant.getId() == R.id.l1Button || quadrant.getId() == R.id.l2Button){
					DialogHandler.displayNotSupportedDialog();
					return;
				} else if (leftAnalogText.equals("Hover") || leftAnalogText.equals("Touch")) {
					DialogHandler.displaySpeedChangeHelpDialog();
				} else {
					DialogHandler.displaySpeedChangeNotSupportedDialog();
					return;
				}
			} 
			
			String touchKeyString = KeyHelper.getShortenedText(labelText);
			// The Unassigned key is stored as "NONE", the same value that clearing a mapping
			// writes.
			if (touchKeyString.equalsIgnoreCase("Unassigned")){
				touchKeyString = "NONE";
			}
			
			boolean success = false;
			
			if (labelText.equals("Analog Hover") || labelText.equals("Analog Touch")){
				success = updateQuadrantButtonTextForAnalog(touchKeyString, quadrantButton);
			} else {
				success = updateQuadrantButtonTextForButton(touchKeyString, quadrantButton);
			}
			
			if(success){
				DialogHandler.showReprogramNecessaryDialg();
			} else { 
				DialogHandler.displayNotSupportedDialog();
			}

			hideKeyboardIfNotInSimpleMode();
		}

		/**
		 * Clears any analog mapping on the selected button first. "Mouse Cursor" then needs an
		 * analog direction button and fills its whole quadrant; every other mouse key is saved on
		 * the button alone.
		 */
		public void handleMouseKeySelected() {
			NykoQuadrantButton quadrantButton = NykoPreferences.getSelectedQuadrantButton();
								
			changeQuadrantAnalogButtonsToNone(quadrantButton);
			String mouseKeyString = KeyHelper.getShortenedText(labelText);
			if(!labelText.equals("Mouse Cursor")){
				DialogHandler.showReprogramNecessaryDialg();
				quadrantButton.setTextAndSave(mouseKeyString);
			} else if(updateQuadrantButtonTextForAnalog(mouseKeyString, quadrantButton)){
				DialogHandler.showReprogramNecessaryDialg();
			}else { 
				DialogHandler.displayNotSupportedDialog();
			}
			
			hideKeyboardIfNotInSimpleMode();
		}
		
		private void handleClearAll() {
			// The confirmation call and the clearing run on a new thread rather than in the
			// key-release handler.
			Thread t = new Thread(){
				@Override
				public void run(){
					super.run();
					boolean result = DialogHandler.getConfirmationForClearAll();
					if(result) {
						NykoQuadrantButton quadrantButton = NykoPreferences.getSelectedQuadrantButton();
						Quadrant quadrant = getQuadrantFromQuadrantButton(quadrantButton);
						// Every Quadrant among the siblings of the selected button's quadrant has
						// its mapping cleared, not only the selected one.
						ViewGroup parent = (ViewGroup) quadrant.getParent();
						for (int i = 0; i < parent.getChildCount(); i++) {
					        View v = parent.getChildAt(i);
					        if (v instanceof Quadrant){
					        	((Quadrant)v).clearMapping();
							}
					    }
					}
				}
			};
			t.start();
		}
		
		/**
		 * Returns false and saves nothing when the button is an analog stick's direction button;
		 * those are written only through the quadrant-wide analog path.
		 */
		private boolean updateQuadrantButtonTextForButton(String touchKeyString, NykoQuadrantButton quadrantButton) {
			boolean success = false;
			
			if (!isQuandrantButtonAnalog(quadrantButton)){
				quadrantButton.setTextAndSave(touchKeyString);
				success = true;
			} 
			return success;
		}
		
		private void changeQuadrantAnalogButtonsToNone(NykoQuadrantButton quadrantButton) {
			// If the button holds an analog mapping, the whole stick is set to "NONE" and the
			// button's displayed text is blanked. For non-analog buttons,
			// updateQuadrantButtonTextForAnalog does nothing, so only the text is blanked.
			if (quadrantButton.getSavedString().equals("X/Y") || 
					quadrantButton.getSavedString().equals("Z/RZ") ||
					quadrantButton.getSavedString().equals("Cursor") ||
					quadrantButton.getSavedString().equals("Hover") ||
					quadrantButton.getSavedString().equals("Touch")) {
				updateQuadrantButtonTextForAnalog("NONE", quadrantButton);
				quadrantButton.setText("");
			}
		}
		
		/**
		 * Returns false without changes unless the button is an analog direction button. Otherwise
		 * it writes keyString to all four directions of its quadrant.
		 */
		public boolean updateQuadrantButtonTextForAnalog(String keyString, NykoQuadrantButton quadrantButton) {
			boolean success = false;
			Quadrant quadrant = getQuadrantFromQuadrantButton(quadrantButton);
			if(isQuandrantButtonAnalog(quadrantButton)){
				success = true;
				Quadrant rightQuadrant = ((Quadrant)quadrantButton.getRootView().findViewById(R.id.rightAnalogQuadrant));
				Quadrant leftQuadrant = ((Quadrant)quadrantButton.getRootView().findViewById(R.id.leftAnalogQuadrant));
				
				// The cursor may sit on one stick only. Writing any value to one stick clears the
				// other stick if that stick's left button shows "Cursor".
				if(quadrant.getId() == R.id.rightAnalogQuadrant){
					String leftString = ((NykoQuadrantButton)leftQuadrant.findViewById(R.id.left)).getText().toString();
					if (leftString.equalsIgnoreCase("Cursor")){
						setQuadrantText("NONE",leftQuadrant);
					}
				} else if (quadrant.getId() == R.id.leftAnalogQuadrant){
					String rightString = ((NykoQuadrantButton)rightQuadrant.findViewById(R.id.left)).getText().toString();
					if (rightString.equalsIgnoreCase("Cursor")){
						setQuadrantText("NONE",rightQuadrant);
					}
				}
				
				setQuadrantText(keyString, quadrant);
			} 
			return success;
		}
		
		/**
		 * Writes the same mapping to all four direction buttons of the quadrant and saves them;
		 * the centre button is left as it is.
		 */
		private void setQuadrantText(String keyString, Quadrant quadrant){
			((NykoQuadrantButton)quadrant.findViewById(R.id.top)).setTextAndSave(keyString);
			((NykoQuadrantButton)quadrant.findViewById(R.id.left)).setTextAndSave(keyString);
			((NykoQuadrantButton)quadrant.findViewById(R.id.right)).setTextAndSave(keyString);
			((NykoQuadrantButton)quadrant.findViewById(R.id.bottom)).setTextAndSave(keyString);

		}

		/**
		 * True only for the four direction buttons of either analog stick; a stick's centre button
		 * counts as a plain button.
		 */
		public boolean isQuandrantButtonAnalog(NykoQuadrantButton quadrantButton){
			Quadrant quadrant = getQuadrantFromQuadrantButton(quadrantButton);

			return ((quadrant.getId() == R.id.leftAnalogQuadrant || quadrant.getId() == R.id.rightAnalogQuadrant) &&
					quadrantButton.getId() != R.id.center);
		}
		
		/**
		 * Walks up the view parents until a Quadrant is found; returns null if no ancestor is one.
		 */
		private Quadrant getQuadrantFromQuadrantButton(NykoQuadrantButton quadrantButton) {
			View currentParent = quadrantButton;
			while(	currentParent != null &&
					!(currentParent instanceof Quadrant)
					){
				currentParent = (ViewGroup)currentParent.getParent();
			}
			return (Quadrant)currentParent;
		}

		public void resetNykoQuadrantButtonIfIsTouch(int quadrantId, int buttonId) {
			NykoQuadrantButton quadrantButton = NykoPreferences.getSelectedQuadrantButton();
			// The quadrant is looked up from the selected button's root view, so this only works
			// while a button is selected.
			NykoQuadrantButton nqb = (NykoQuadrantButton)((Quadrant)quadrantButton.getRootView().findViewById(quadrantId)).findViewById(buttonId);
			// Only buttons showing "B.H." or "B.T." are reset; any other mapping is kept.
			if(nqb.getText().toString().equals("B.H.") || nqb.getText().toString().equals("B.T.")){
				nqb.setTextAndSave("NONE");
			}
		}
	}
}
