/*
 * A mutable event carrying a key code, an action (down, up or pressed) and a source type that
 * defaults to gamepad. NykoCallbackManager routes an event by its key code and picks the listener
 * method from its action. The source type only feeds isFromGamepad and isFromKeyboard; the routing
 * there does not read it.
 */
package com.xtremelabs.nyko.sdk;

public class NykoKeyEvent {

    /**
     * Button key codes; the D-pad, shoulder, start and select codes match the
     * ones on the Android KeyEvent class
     */
    /* Default Gamepad Buttons */

    public static final int NYKO_BUTTON_A = 10000;
    public static final int NYKO_BUTTON_B = 10001;
    public static final int NYKO_BUTTON_X = 10002;
    public static final int NYKO_BUTTON_Y = 10003;

    public static final int NYKO_BUTTON_DPAD_UP = 19; // KeyEvent.KEYCODE_DPAD_UP =
    // 19
    public static final int NYKO_BUTTON_DPAD_DOWN = 20; // KeyEvent.KEYCODE_DPAD_DOWN
    // = 20
    public static final int NYKO_BUTTON_DPAD_LEFT = 21; // KeyEvent.KEYCODE_DPAD_LEFT
    // = 21
    public static final int NYKO_BUTTON_DPAD_RIGHT = 22; // KeyEvent.KEYCODE_DPAD_RIGHT
    // = 22

    public static final int NYKO_BUTTON_L1 = 102; // KeyEvent.KEYCODE_BUTTON_L1 =
    // 102
    public static final int NYKO_BUTTON_R1 = 103;// KeyEvent.KEYCODE_BUTTON_R1 =
    // 103
    public static final int NYKO_BUTTON_L2 = 104; // KeyEvent.KEYCODE_BUTTON_L2 =
    // 104
    public static final int NYKO_BUTTON_R2 = 105; // KeyEvent.KEYCODE_BUTTON_R2 =
    // 105
    public static final int NYKO_BUTTON_L3 = 106;
    public static final int NYKO_BUTTON_R3 = 107;
    public static final int NYKO_BUTTON_START = 108; // KeyEvent.KEYCODE_BUTTON_START
    // = 108
    public static final int NYKO_BUTTON_SELECT = 109; // KeyEvent.KEYCODE_BUTTON_SELECT
    // = 109

    /* Right Analog Joystick Buttons */
    public static final int NYKO_BUTTON_RANALOG_UP = 10012;
    public static final int NYKO_BUTTON_RANALOG_DOWN = 10013;
    public static final int NYKO_BUTTON_RANALOG_RIGHT = 10014;
    public static final int NYKO_BUTTON_RANALOG_LEFT = 10015;

    /* Left Analog Joystick Buttons */
    public static final int NYKO_BUTTON_LANALOG_UP = 10016;
    public static final int NYKO_BUTTON_LANALOG_DOWN = 10017;
    public static final int NYKO_BUTTON_LANALOG_RIGHT = 10018;
    public static final int NYKO_BUTTON_LANALOG_LEFT = 10019;

    public static final int NYKO_BUTTON_HOME = 10020;

    /**
     * Action values share the numeric range of button codes, for example ACTION_DOWN and
     * NYKO_BUTTON_A are both 10000, so a raw int alone does not show which field it came from.
     */
    public static final int ACTION_DOWN = 10000;
    public static final int ACTION_UP = 10001;
    public static final int ACTION_PRESSED = 10002;

    /* Event source types */
    public static final int ACTION_FROM_GAMEPAD = 8765;
    public static final int ACTION_FROM_KEYBOARD = 5678;
    public static final int ACTION_FROM_SELF_ACTIVITY = 58329;


    private int keyCode;
    private int action;
    /**
     * The two-argument constructor keeps this default, so an event is treated as coming from the
     * gamepad unless a source is given.
     */
    private int actionType = ACTION_FROM_GAMEPAD;

    public NykoKeyEvent(int keyCode, int action) {
        this.keyCode = keyCode;
        this.action = action;
    }

    public NykoKeyEvent(int keyCode, int action, int actionType) {
        this.keyCode = keyCode;
        this.action = action;
        this.actionType = actionType;
    }

    public int getAction() {
        return action;
    }

    /**
     * Setters change the event in place. The manager's queued task holds the same object and reads
     * it later, so changing an event after passing it to notifyKeyPressCallbacks changes what
     * listeners see.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * ACTION_FROM_SELF_ACTIVITY, or any other source value, makes both this and isFromKeyboard
     * return false.
     */
    public boolean isFromGamepad() {
        return this.actionType == ACTION_FROM_GAMEPAD;
    }

    public boolean isFromKeyboard() {
        return this.actionType == ACTION_FROM_KEYBOARD;
    }

    public void setActionFromGamepad() {
        this.actionType = ACTION_FROM_GAMEPAD;
    }

    public void setActionFromKeyboard() {
        this.actionType = ACTION_FROM_KEYBOARD;
    }
}
