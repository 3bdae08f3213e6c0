/*
 * Holds how one button is reprogrammed. The type set through setComponentType decides which value
 * applies: a three-byte keyboard mapping, a two-byte gamepad value, a mouse button id, or touch
 * settings with repetitions and sensitivity. Every value is read back as a byte or byte array.
 */
package com.xtremelabs.nyko.sdk.reprogram;

import com.xtremelabs.nyko.sdk.common.ComponentButtonId;

/**
 * <p/>
 * ButtonComponent is a special subtype of Component that can only handle buttons (not analogs) instead of just "components"
 *
 * @see com.xtremelabs.nyko.sdk.reprogram.ControllerComponent
 */
public class ButtonComponent extends ControllerComponent {

    /**
     * These type codes are separate from AnalogComponent's. Here 5 means keyboard, while in
     * AnalogComponent 5 means gamepad axes and 3 means keyboard.
     */
    static final public int TYPE_KEYBOARD = 5;

    static final public int TYPE_MOUSE_BUTTON = 3;
    static final public int MOUSE_LEFT = 0;
    static final public int MOUSE_RIGHT = 1;
    static final public int MOUSE_MIDDLE = 2;
    /**
     * The mouse ids are values for mouseButton, not type codes, so 3 here does not clash with
     * TYPE_MOUSE_BUTTON.
     */
    static final public int MOUSE_SCROLL_UP = 3;
    static final public int MOUSE_SCROLL_DOWN = 4;

    static final public int TYPE_LA_TOUCH = 7;
    static final public int TYPE_RA_TOUCH = 9;

    static final public int TYPE_GAMEPAD_BUTTON = 11;
    static final public int TYPE_TOUCH_INVERSE = 13;

    // For the touch move type only
    static final public int TYPE_TOUCH_MOVE = 15;
    static final public int TOUCH_MOVE_LEFT = 0;
    static final public int TOUCH_MOVE_RIGHT = 1;
    static final public int TOUCH_MOVE_UP = 2;
    static final public int TOUCH_MOVE_DOWN = 3;
    static final public int TOUCH_MOVE_INCREASE_ANALOG_SENSITIVITY = 4;
    static final public int TOUCH_MOVE_DECREASE_ANALOG_SENSITIVITY = 5;

    // For the touch inverse type
    static final public int TOUCH_INVERSE_LEFT_ANALOG = 0;
    static final public int TOUCH_INVERSE_RIGHT_ANALOG = 1;

    /**
     * Defaults are zero-filled arrays of 3 and 2 bytes. The setters replace the reference without
     * checking its length, so the getters return whatever array was passed last.
     */
    private byte[] keyboardValue = new byte[3];
    private byte[] gamepadValue = new byte[2];
    private int mouseButton = MOUSE_LEFT;
    /**
     * Defaults to the touch-move code 15, which is drawn from the same constant set as the type
     * codes.
     */
    private int touchType = TYPE_TOUCH_MOVE;
    private int touchRepetitions = 0;
    private int touchSensitivity = 0;

    public ButtonComponent(ComponentButtonId buttonId) {
        super(buttonId);
    }

    @Override
    public byte getComponentType() {
        // Unlike AnalogComponent, no flag bits are merged in. The cast keeps only the low eight
        // bits of componentType.
        return (byte) componentType;
    }

    public void setMouseButton(int mouseButtonId) {
        mouseButton = mouseButtonId;
    }

    public byte getMouseButton() {
        return (byte) mouseButton;
    }

    public void setKeyboardValue(byte[] keyMapping) {
        keyboardValue = keyMapping;
    }

    public byte[] getKeyboardValue() {
        return keyboardValue;
    }

    public void setGamepadValue(byte[] button) {
        gamepadValue = button;
    }

    public byte[] getGamepadValue() {
        return gamepadValue;
    }

    public void setTouchType(int touchType) {
        this.touchType = touchType;
    }

    public byte getTouchType() {
        return (byte) touchType;
    }

    public void setTouchRepetitions(int repetitions) {
        touchRepetitions = repetitions;
    }

    public byte getTouchRepetitions() {
        // Like the other byte getters, this truncates the int. For example, 300 repetitions come
        // back as 44.
        return (byte) touchRepetitions;
    }

    public void setTouchSensitivity(int sensitivity) {
        touchSensitivity = sensitivity;
    }

    public byte getTouchSensitivity() {
        return (byte) touchSensitivity;
    }
}
