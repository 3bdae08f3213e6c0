/*
 * Turns a NykoProfile's input-to-KeyEvent map into one ControllerComponent per ComponentButtonId,
 * skipping NONE. The profile-based getControllerComponents first runs ensureAllMappingsAreValid,
 * which itself uses hasTouchMappings and hasNonTouchMappings. It asks DialogHandler for a touch
 * sensitivity only when touch codes are present, then classifies each key code by KeyHelper's
 * KeyType into analog or button settings. A second, argument-free overload builds a fixed layout
 * with no profile. Controller type and touch support are read from Common at each call.
 */
package com.xtremelabs.nyko.reprogram;

import android.view.KeyEvent;

import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.exceptions.InvalidKeyException;
import com.xtremelabs.nyko.exceptions.TouchMappingNotCompatibleException;
import com.xtremelabs.nyko.exceptions.TouchNotSupportedException;
import com.xtremelabs.nyko.keyboard.KeyHelper;
import com.xtremelabs.nyko.keyboard.KeyHelper.KeyType;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.common.Constants.ControllerType;
import com.xtremelabs.nyko.sdk.common.Mappings;
import com.xtremelabs.nyko.sdk.reprogram.AnalogComponent;
import com.xtremelabs.nyko.sdk.reprogram.ButtonComponent;
import com.xtremelabs.nyko.sdk.reprogram.ControllerComponent;
import com.xtremelabs.nyko.views.DialogHandler;

import java.util.HashMap;

public class ReprogramHelper {
	
	/**
	 * Masking with 0xff gives a value from 0 to 255, so each byte prints as exactly two lowercase
	 * hex digits. For example, {(byte)0x80, 0x02} becomes "8002", and an empty array gives "". It
	 * is called only for log output here.
	 */
	static String bytArrayToHex(byte[] a) {
	   StringBuilder sb = new StringBuilder();
	   for(byte b: a){
		   sb.append(String.format("%02x", b&0xff));
	   }
	   return sb.toString();
	}

	/**
	 * Validation exceptions are thrown before any dialog appears, and a plain Exception
	 * "Cancelled" is thrown if the sensitivity dialog returns -1. Each ID a ComponentButtonId
	 * lists must be in the profile's map, because its KeyEvent is dereferenced directly.
	 */
	public static HashMap<ComponentButtonId,ControllerComponent> getControllerComponents(NykoProfile profile) throws Exception {
		HashMap<ComponentButtonId,ControllerComponent> controllerComponents = new HashMap<ComponentButtonId,ControllerComponent>();
		HashMap<Integer,KeyEvent> mappings = profile.getMappings();
		
		// Validation comes first so that an invalid or mixed profile fails without showing the
		// sensitivity dialog.
		ensureAllMappingsAreValid(profile);
		boolean hasTouchMappings = hasTouchMappings(profile);
		int sensitivity = -1;
		if( hasTouchMappings ){
			sensitivity = DialogHandler.getSensitivityFromSelectionDialog();
			if(sensitivity == -1){
				throw new Exception("Cancelled");
			}
		}
		
		// Each ID except NONE gets exactly one entry, even when its mapping leaves the component
		// with no type.
		for(ComponentButtonId componentButtonID : ComponentButtonId.values()){
			if(componentButtonID != ComponentButtonId.NONE){
				NLog.d("ReprogramHelper : getControllerComponent: reprogramming for componet: " + componentButtonID.name());
				if(componentButtonID == ComponentButtonId.LEFT_ANALOG || componentButtonID == ComponentButtonId.RIGHT_ANALOG){
					//Analog Component
					AnalogComponent component = new AnalogComponent(componentButtonID);
					NLog.d("Analog Component");
					// The stick's IDs are walked in order. The first mouse, touch or gamepad code
					// sets up the whole stick and ends the loop. Keyboard codes fill one direction
					// per index (0 up, 1 right, 2 down, 3 left), and KEYCODE_UNKNOWN keyboard
					// entries are skipped while the loop goes on. For example, if index 0 is a
					// keyboard key and index 1 a mouse code, the up value is stored and then the
					// type becomes TYPE_MOUSE_CURSOR.
					for(int i = 0; i < componentButtonID.getIds().length; i++ ){
						int tempID = componentButtonID.getIds()[i];
						KeyEvent keyEvent = mappings.get(tempID);
						int keyCode = keyEvent.getKeyCode();
					
						KeyType keyType = KeyHelper.getKeyType(keyCode);
						if( keyType == KeyType.MOUSE ){
							// Mouse
							NLog.d("Analog Mouse");
							component.setComponentType(AnalogComponent.TYPE_MOUSE_CURSOR);
							break;
						} else if ( keyType == KeyType.TOUCH ) {
							// Touch
							NLog.d("Analog Touch");
							component.setComponentType(AnalogComponent.TYPE_TOUCH);
							// Here sensitivity is the dialog's value and never -1, because any
							// touch code triggers the dialog above.
							component.setTouchSensitivity(sensitivity);
							NLog.d("Touch Sensitivity: " + sensitivity);
							// Any other touch code still sets TYPE_TOUCH and the sensitivity, but
							// leaves the touch type unset.
							if( keyCode == Constants.CONST_ANALOG_HOVER ){
								// Analog Hover
								NLog.d("Analog Hover");
								component.setTouchType(AnalogComponent.TOUCH_DEFAULT_HOVER);
							}else if( keyCode == Constants.CONST_ANALOG_TOUCH ){
								// Analog Touch
								NLog.d("Analog Touch");
								component.setTouchType(AnalogComponent.TOUCH_DEFAULT_TOUCH);
							}
							break;
						} else if ( keyType == KeyType.GAMEPAD ){
							// Gamepad
							NLog.d("Analog Gamepad");
							component.setComponentType(AnalogComponent.TYPE_GAMEPAD_AXES);
							// Any other gamepad code keeps TYPE_GAMEPAD_AXES with no axis set.
							if(keyCode == Constants.CONST_AXIS_XY){
								// Joystick XY
								NLog.d("Analog XY");
								component.setGamepadAxis(AnalogComponent.GAMEPAD_AXES_XY);
							}else if(keyCode == Constants.CONST_AXIS_ZRZ){
								// Joystick ZRZ
								NLog.d("Analog ZRZ");
								component.setGamepadAxis(AnalogComponent.GAMEPAD_AXES_ZRZ);
							}else{
								NLog.d("No axis found");
							}
							break;
						} else if ( keyType == KeyType.KEYBOARD ){
							// Keyboard
							if( keyCode == KeyEvent.KEYCODE_UNKNOWN){
								//TODO are we sure we want to skip this and not break?
								NLog.d("Skipping because of UNKNOWN");
							}else{
								//one of four keys
								component.setComponentType(AnalogComponent.TYPE_KEYBOARD);
								// An index past 3 reaches the default case and stores no value,
								// although the type is already TYPE_KEYBOARD.
								byte[] value = KeyHelper.getKeyboardValue(keyCode);
								NLog.d(bytArrayToHex(value));
								switch(i){
								case 0:
									// UP
									NLog.d("Analog Keyboard UP");
									component.setKeyoardUpValue(value);
								break;
								case 1:
									//RIGHT
									NLog.d("Analog Keyboard RIGHT");
									component.setKeyboardRightValue(value);
								break;
								case 2:
									//DOWN
									NLog.d("Analog Keyboard DOWN");
									component.setKeyboardDownValue(value);
								break;
								case 3:
									//LEFT
									NLog.d("Analog Keyboard LEFT");
									component.setKeyboardLeftValue(value);
								break;
								default:
									break;
								}
							}
						}
					}
					controllerComponents.put(componentButtonID, component);
				}else{
					int keyCode;
					ButtonComponent component;
					component = new ButtonComponent(componentButtonID);
					// A button reads only its first listed ID. A KEYCODE_UNKNOWN mapping leaves
					// the component with no type or value, but it is still stored.
					KeyEvent keyEvent = mappings.get(componentButtonID.getIds()[0]);
					keyCode = keyEvent.getKeyCode();
					
					NLog.d("Button");
					if(keyCode != KeyEvent.KEYCODE_UNKNOWN){
						KeyType keyType = KeyHelper.getKeyType(keyCode);
						if( keyType == KeyType.GAMEPAD ){
							//gamepad
							NLog.d("Button Gamepad");
							component.setComponentType(ButtonComponent.TYPE_GAMEPAD_BUTTON);
							// Gamepad and keyboard buttons store value bytes from KeyHelper. Mouse
							// buttons store an int button type instead.
							byte[] value = KeyHelper.getGamepadButtonValue(keyCode);
							component.setGamepadValue(value);
							NLog.d(bytArrayToHex(value));
						}else if( keyType == KeyType.KEYBOARD ){
							//keyboard
							NLog.d("Button Keyboard");
							component.setComponentType(ButtonComponent.TYPE_KEYBOARD);
							byte[] value = KeyHelper.getKeyboardValue(keyCode);
							component.setKeyboardValue(value);
							NLog.d(bytArrayToHex(value));
						}else if( keyType == KeyType.MOUSE ){
							//mouse
							NLog.d("Button Mouse");
							component.setComponentType(ButtonComponent.TYPE_MOUSE_BUTTON);
							int value = KeyHelper.getMouseButtonType(keyCode);
							component.setMouseButton(KeyHelper.getMouseButtonType(keyCode));
							NLog.d("" + value);
						}else if( keyType == KeyType.TOUCH ){
							NLog.d("Button Touch");
							// Swipes share TYPE_TOUCH_MOVE with the speed-change codes, and the touch type
							// tells them apart. A touch code matching no branch leaves the
							// component without a type.
							if( keyCode == Constants.CONST_SWIPE_LEFT || 
									keyCode == Constants.CONST_SWIPE_RIGHT || 
									keyCode == Constants.CONST_SWIPE_DOWN ||
									keyCode == Constants.CONST_SWIPE_UP){
								// Only swipes get the sensitivity and a single repetition; the
								// speed-change branches below set neither.
								component.setComponentType(ButtonComponent.TYPE_TOUCH_MOVE);
								component.setTouchSensitivity(sensitivity);
								component.setTouchRepetitions(1);
								if( keyCode == Constants.CONST_SWIPE_LEFT ){
									//Swipe left
									NLog.d("Button Touch Swipe Left");
									component.setTouchType(ButtonComponent.TOUCH_MOVE_LEFT);
								} else if( keyCode == Constants.CONST_SWIPE_RIGHT ){
									//Swipe right
									NLog.d("Button Touch Swipe Right");
									component.setTouchType(ButtonComponent.TOUCH_MOVE_RIGHT);
								} else if( keyCode == Constants.CONST_SWIPE_DOWN ){
									//Swipe down
									NLog.d("Button Touch Swipe Down");
									component.setTouchType(ButtonComponent.TOUCH_MOVE_DOWN);
								} else if( keyCode == Constants.CONST_SWIPE_UP ){
									//Swipe up
									NLog.d("Button Touch Swipe Up");
									component.setTouchType(ButtonComponent.TOUCH_MOVE_UP);
								}
							} else if( keyCode == Constants.CONST_BUTTON_HOVER ||
									keyCode == Constants.CONST_BUTTON_TOUCH){
								// Hover and touch codes both get TYPE_TOUCH_INVERSE with no touch
								// type, so the two codes produce identical components.
								NLog.d("Button Touch Inverse");
								component.setComponentType(ButtonComponent.TYPE_TOUCH_INVERSE);
							} else if( keyCode == Constants.CONST_SPEED_INCREASE ){
								NLog.d("Button Speed Change Increase");
								component.setComponentType(ButtonComponent.TYPE_TOUCH_MOVE);
								component.setTouchType(ButtonComponent.TOUCH_MOVE_INCREASE_ANALOG_SENSITIVITY);
							} else if( keyCode == Constants.CONST_SPEED_DECREASE ){
								NLog.d("Button Speed Change Decrease");
								component.setComponentType(ButtonComponent.TYPE_TOUCH_MOVE);
								component.setTouchType(ButtonComponent.TOUCH_MOVE_DECREASE_ANALOG_SENSITIVITY);
							}
						}
					}
					controllerComponents.put(componentButtonID, component);
				}
			}
		}
		return controllerComponents;
	}
	
	/**
	 * Scans every value without stopping early, and an empty map gives false.
	 */
	public static boolean hasTouchMappings(NykoProfile profile){
		boolean hasTouchMappings = false;
		for(KeyEvent e : profile.getMappings().values()){
			if( KeyHelper.getKeyType(e.getKeyCode()) == KeyType.TOUCH ){
				hasTouchMappings = true;
			}
		}
		return hasTouchMappings;
	}
	
	/**
	 * A mapping counts only if its code is neither a touch code nor KEYCODE_UNKNOWN. On
	 * controllers other than the two Pro types or UNKNOWN, the DOWN_ and UP_ L3 and R3 inputs are
	 * ignored. So a touch-only profile whose UP_L3 holds a keyboard key returns false on such a
	 * controller but true on a Pro.
	 */
	public static boolean hasNonTouchMappings(NykoProfile profile){
		boolean hasNonTouchMappings = false;
		KeyEvent e;
		// Unlike ensureAllMappingsAreValid, this method treats an UNKNOWN controller type as Pro.
		boolean usingPro = Common.getConnectedControllerType() == ControllerType.NYKO_PLAYPAD_PRO_ONE.ordinal() ||
				Common.getConnectedControllerType() == ControllerType.NYKO_PLAYPAD_PRO_TWO.ordinal() ||
				Common.getConnectedControllerType() == ControllerType.UNKNOWN.ordinal();
		
		for(Integer i : profile.getMappings().keySet()){
			e = profile.getMappings().get(i);
			if( KeyHelper.getKeyType(e.getKeyCode()) != KeyType.TOUCH ){
				if( e.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN ){
					// these four inputs only count on a pro controller
					if( usingPro || !( i == Mappings.DOWN_L3 || i == Mappings.UP_L3 || 
							i == Mappings.DOWN_R3 || i == Mappings.UP_R3 ) ){
						hasNonTouchMappings = true;
					}
				}
			}
		}
		return hasNonTouchMappings;
	}
	
	/**
	 * Checks run in a fixed order: an invalid key is reported before a touch/non-touch mix, and a
	 * mix before missing touch support. The invalid-key error carries the string from
	 * getKeyCharacterFromKeyCode, which is the decimal code when no translation exists.
	 */
	private static void ensureAllMappingsAreValid(NykoProfile profile) throws Exception {
		KeyEvent e;
		boolean usingPro = Common.getConnectedControllerType() == ControllerType.NYKO_PLAYPAD_PRO_ONE.ordinal() ||
				Common.getConnectedControllerType() == ControllerType.NYKO_PLAYPAD_PRO_TWO.ordinal();
		for(Integer i : profile.getMappings().keySet()){
			e = profile.getMappings().get(i);
			if( !isValidKey(e) ){
				// On controllers other than the two Pro types (UNKNOWN included here), invalid
				// keys on the four L3/R3 inputs are tolerated.
				if( usingPro || !( i == Mappings.DOWN_L3 || i == Mappings.UP_L3 || 
						i == Mappings.DOWN_R3 || i == Mappings.UP_R3 ) ){
					String keyCharacter = profile.getKeyCharacterFromKeyCode(e.getKeyCode());
					throw new InvalidKeyException(keyCharacter, e);
				}
			}
		}
		boolean hasTouchMappings = hasTouchMappings(profile);
		boolean hasNonTouchMappings = hasNonTouchMappings(profile);
		if(hasNonTouchMappings && hasTouchMappings ){
			throw new TouchMappingNotCompatibleException();
		}
		// Reached only by profiles that are all touch or all non-touch. On a device without touch
		// support, any touch code then fails.
		if( !Common.isTouchSupported() ){
			for(Integer i : profile.getMappings().keySet()){
				e = profile.getMappings().get(i);
				if( KeyHelper.getKeyType(e.getKeyCode()) == KeyType.TOUCH ){
					throw new TouchNotSupportedException();
				}
			}
		}
	}
	
	/**
	 * Only KEYCODE_DPAD_CENTER is rejected; every other code passes, including KEYCODE_UNKNOWN.
	 */
	private static boolean isValidKey(KeyEvent e){
		boolean isValid = true;
		switch(e.getKeyCode()){
		case KeyEvent.KEYCODE_DPAD_CENTER:	
			isValid = false;
		break;
		default:
			isValid = true;
			break;
		}
		return isValid;
	}
	
	/**
	 * Fixed layout built without a profile, so there is no validation or dialog. Gamepad values
	 * are two bytes and keyboard values three. The left stick uses gamepad axis 0 (X/Y) and the
	 * right stick axis 1 (Z/RZ), as in the gamepad profile. A and R1 share a
	 * value, as do Y and L1, while X and B use TYPE_GAMEPAD_BUTTON instead of NONE.
	 */
	public static HashMap<ComponentButtonId,ControllerComponent> getControllerComponents(){
		// Unlike the profile path, only the IDs put below get entries, so any other
		// ComponentButtonId is absent from the result.
		HashMap<ComponentButtonId,ControllerComponent> controllerComponents = new HashMap<ComponentButtonId, ControllerComponent>();
		//left joystick
		AnalogComponent left_joystick = new AnalogComponent(ComponentButtonId.LEFT_ANALOG);
		left_joystick.setComponentType(AnalogComponent.TYPE_GAMEPAD_AXES);
		left_joystick.setGamepadAxis(AnalogComponent.GAMEPAD_AXES_XY);
		controllerComponents.put(ComponentButtonId.LEFT_ANALOG, left_joystick);
		
		//right joystick
		AnalogComponent right_joystick = new AnalogComponent(ComponentButtonId.RIGHT_ANALOG);
		right_joystick.setComponentType(AnalogComponent.TYPE_GAMEPAD_AXES);
		right_joystick.setGamepadAxis(AnalogComponent.GAMEPAD_AXES_ZRZ);
		controllerComponents.put(ComponentButtonId.RIGHT_ANALOG, right_joystick);
		//l1
		ButtonComponent l1Button = new ButtonComponent(ComponentButtonId.L1);
		l1Button.setComponentType(ButtonComponent.NONE);
		// In the second byte the values are distinct single bits: L2 0x01, R2 0x02, Select 0x04,
		// Start 0x08, Home 0x10, L3 0x20, R3 0x40. First-byte values use only 0x40 and 0x80.
		byte[] l1value = new byte[]{0x40,0x0};
		l1Button.setGamepadValue(l1value);
		controllerComponents.put(ComponentButtonId.L1, l1Button);
		//l2
		ButtonComponent l2Button = new ButtonComponent(ComponentButtonId.L2);
		l2Button.setComponentType(ButtonComponent.NONE);
		byte[] l2value = new byte[]{0x0,0x01};
		l2Button.setGamepadValue(l2value);
		controllerComponents.put(ComponentButtonId.L2, l2Button);
		//l3
		ButtonComponent l3Button = new ButtonComponent(ComponentButtonId.L3);
		l3Button.setComponentType(ButtonComponent.NONE);
		byte[] l3value = new byte[]{0x0,0x20};
		l3Button.setGamepadValue(l3value);
		controllerComponents.put(ComponentButtonId.L3, l3Button);
		//r1
		ButtonComponent r1Button = new ButtonComponent(ComponentButtonId.R1);
		r1Button.setComponentType(ButtonComponent.NONE);
		byte[] r1value = new byte[]{(byte) 0x80,0x0};
		r1Button.setGamepadValue(r1value);
		controllerComponents.put(ComponentButtonId.R1, r1Button);
		//r2
		ButtonComponent r2Button = new ButtonComponent(ComponentButtonId.R2);
		r2Button.setComponentType(ButtonComponent.NONE);
		byte[] r2value = new byte[]{0x0,0x02};
		r2Button.setGamepadValue(r2value);
		controllerComponents.put(ComponentButtonId.R2, r2Button);
		//r3
		ButtonComponent r3Button = new ButtonComponent(ComponentButtonId.R3);
		r3Button.setComponentType(ButtonComponent.NONE);
		byte[] r3value = new byte[]{0x0,0x40};
		r3Button.setGamepadValue(r3value);
		controllerComponents.put(ComponentButtonId.R3, r3Button);
		//A
		ButtonComponent AButton = new ButtonComponent(ComponentButtonId.A);
		AButton.setComponentType(ButtonComponent.NONE);
		byte[] Avalue = new byte[]{(byte) 0x80,0x0};
		AButton.setGamepadValue(Avalue);
		controllerComponents.put(ComponentButtonId.A, AButton);
		//Y
		ButtonComponent YButton = new ButtonComponent(ComponentButtonId.Y);
		YButton.setComponentType(ButtonComponent.NONE);
		byte[] Yvalue = new byte[]{0x40,0x0};
		YButton.setGamepadValue(Yvalue);
		controllerComponents.put(ComponentButtonId.Y, YButton);
		//X
		ButtonComponent XButton = new ButtonComponent(ComponentButtonId.X);
		XButton.setComponentType(ButtonComponent.TYPE_GAMEPAD_BUTTON);
		byte[] Xvalue = new byte[]{0x40,0x0};
		XButton.setGamepadValue(Xvalue);
		controllerComponents.put(ComponentButtonId.X, XButton);
		//B
		ButtonComponent BButton = new ButtonComponent(ComponentButtonId.B);
		BButton.setComponentType(ButtonComponent.TYPE_GAMEPAD_BUTTON);
		byte[] Bvalue = new byte[]{(byte) 0x80,0x0};
		BButton.setGamepadValue(Bvalue);
		controllerComponents.put(ComponentButtonId.B, BButton);
		
		//DPAD UP
		ButtonComponent upButton = new ButtonComponent(ComponentButtonId.DPAD_UP);
		upButton.setComponentType(ButtonComponent.TYPE_KEYBOARD);
		// The D-pad keyboard values differ only in the last byte. It rises from 0x04 to 0x07 in
		// the up, right, down, left order that the profile path uses for analog keyboard indexes 0
		// to 3.
		byte[] upValue = new byte[]{0,0,0x04};
		upButton.setKeyboardValue(upValue);
		controllerComponents.put(ComponentButtonId.DPAD_UP, upButton);
		//DPAD RIGHT
		ButtonComponent rightButton = new ButtonComponent(ComponentButtonId.DPAD_RIGHT);
		rightButton.setComponentType(ButtonComponent.TYPE_KEYBOARD);
		byte[] rightValue = new byte[]{0,0,0x05};
		rightButton.setKeyboardValue(rightValue);
		controllerComponents.put(ComponentButtonId.DPAD_RIGHT, rightButton);
		//DPAD DOWN
		ButtonComponent downButton = new ButtonComponent(ComponentButtonId.DPAD_DOWN);
		downButton.setComponentType(ButtonComponent.TYPE_KEYBOARD);
		byte[] downValue = new byte[]{0,0,0x06};
		downButton.setKeyboardValue(downValue);
		controllerComponents.put(ComponentButtonId.DPAD_DOWN, downButton);
		//DPAD LEFT
		ButtonComponent leftButton = new ButtonComponent(ComponentButtonId.DPAD_LEFT);
		leftButton.setComponentType(ButtonComponent.TYPE_KEYBOARD);
		byte[] leftValue = new byte[]{0,0,0x07};
		leftButton.setKeyboardValue(leftValue);
		controllerComponents.put(ComponentButtonId.DPAD_LEFT, leftButton);
		
		//Select
		ButtonComponent selectButton = new ButtonComponent(ComponentButtonId.SELECT);
		selectButton.setComponentType(ButtonComponent.NONE);
		byte[] selectValue = new byte[]{0,0x4};
		selectButton.setGamepadValue(selectValue);
		controllerComponents.put(ComponentButtonId.SELECT, selectButton);
		//Start
		ButtonComponent startButton = new ButtonComponent(ComponentButtonId.START);
		startButton.setComponentType(ButtonComponent.NONE);
		byte[] startValue = new byte[]{0,0x8};
		startButton.setGamepadValue(startValue);
		controllerComponents.put(ComponentButtonId.START, startButton);
		//Home
		ButtonComponent homeButton = new ButtonComponent(ComponentButtonId.HOME);
		homeButton.setComponentType(ButtonComponent.NONE);
		byte[] homeValue = new byte[]{0,0x10};
		homeButton.setGamepadValue(homeValue);
		controllerComponents.put(ComponentButtonId.HOME, homeButton);
		
		return controllerComponents;
	}
	
}
