/*
 * Holds how one analog stick is reprogrammed. A type code, kept in the inherited componentType,
 * selects which values apply: keyboard keys for four directions, a gamepad axis pair, or a touch
 * type with sensitivity. Each value is read back as a byte or a byte array.
 */
package com.xtremelabs.nyko.sdk.reprogram;

import com.xtremelabs.nyko.sdk.common.ComponentButtonId;

public class AnalogComponent extends ControllerComponent {

    public static final int TYPE_TOUCH = 1;

    public static final int TYPE_KEYBOARD = 3;
    public static final int TYPE_GAMEPAD_AXES = 5;
    public static final int TYPE_MOUSE_CURSOR = 7;
    @Deprecated
    public static final int TYPE_GAMEPAD_BUTTON = 9;
    @Deprecated
    public static final int TYPE_ICADE = 11;

    public static final int TOUCH_DEFAULT_TOUCH = 0;
    public static final int TOUCH_DEFAULT_HOVER = 1;

    /**
     * Bit flags 0x10 up, 0x20 right, 0x40 down and 0x80 left. A flag is set when a key is mapped
     * to that direction and is never cleared.
     */
    private int analogDirectionButtons = 0;

    private byte[] upValue;
    private byte[] rightValue;
    private byte[] downValue;
    private byte[] leftValue;

    public static final int GAMEPAD_AXES_XY = 0;
    public static final int GAMEPAD_AXES_ZRZ = 1;
    /**
     * Defaults to the X/Y pair. The setter accepts any int, and the getter keeps only its low
     * eight bits.
     */
    private int gamepadAxis = GAMEPAD_AXES_XY;

    /**
     * Touch defaults to hover, with a sensitivity of 1.
     */
    private int touchType = TOUCH_DEFAULT_HOVER;
    private int touchSensitivity = 1;

    public AnalogComponent(ComponentButtonId mappedButton) {
        super(mappedButton);
    }

    @Override
    public byte getComponentType() {
        // For the keyboard type, the direction flags are ORed into the high nibble. For example,
        // with up and left mapped the result is 3 | 0x10 | 0x80 = 0x93. Other types return
        // componentType unchanged.
        return (byte) (componentType == TYPE_KEYBOARD ? componentType | analogDirectionButtons : componentType);
    }

    public void setKeyoardUpValue(byte[] keyMapping) {
        upValue = keyMapping;
        analogDirectionButtons |= 0x10;
    }

    public void setKeyboardRightValue(byte[] keyMapping) {
        rightValue = keyMapping;
        analogDirectionButtons |= 0x20;
    }

    public void setKeyboardDownValue(byte[] keyMapping) {
        downValue = keyMapping;
        analogDirectionButtons |= 0x40;
    }

    public void setKeyboardLeftValue(byte[] keyMapping) {
        leftValue = keyMapping;
        analogDirectionButtons |= 0x80;
    }

    public byte[] getKeyboardUpValue() {
        return getKeyboardValue(upValue);
    }

    public byte[] getKeyboardRightValue() {
        return getKeyboardValue(rightValue);
    }

    public byte[] getKeyboardDownValue() {
        return getKeyboardValue(downValue);
    }

    public byte[] getKeyboardLeftValue() {
        return getKeyboardValue(leftValue);
    }

    public byte getKeyboardDirectionalButtons() {
        return (byte) analogDirectionButtons;
    }

    /**
     * An unmapped direction reads as a new array of three zero bytes on each call. A mapped
     * direction returns the same array that was passed to its setter.
     */
    private byte[] getKeyboardValue(byte[] value) {
        byte[] returnValue;
        if (value != null) {
            returnValue = value;
        } else {
            returnValue = new byte[3];
        }

        return returnValue;
    }

    public void setGamepadAxis(int axis) {
        gamepadAxis = axis;
    }

    public byte getGamepadAxis() {
        return (byte) gamepadAxis;
    }

    public void setTouchType(int touchingOrHovering) {
        touchType = touchingOrHovering;
    }

    public byte getTouchType() {
        return (byte) touchType;
    }

    /**
     * The value is stored without a range check, so the byte cast in the getter keeps only its low
     * eight bits.
     */
    public void setTouchSensitivity(int maximumSensitivtyIs7) {
        touchSensitivity = maximumSensitivtyIs7;
    }

    public byte getTouchSensitivity() {
        return (byte) touchSensitivity;
    }
}
