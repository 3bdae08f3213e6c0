/*
 * Holds the raw integer codes for button releases (UP_) and button presses (DOWN_), one code of
 * each kind per button and per analog direction, plus UP_ANALOG_HOVER. ComponentButtonId takes the
 * DOWN_ codes as its button ids.
 */
package com.xtremelabs.nyko.sdk.common;

/**
 * Defines the raw values of the button down and up mappings.
 */
public final class Mappings {

    /**
     * Both analog groups here list their directions as UP, LEFT, RIGHT, DOWN. ComponentButtonId
     * orders them UP, RIGHT, DOWN, LEFT, and that order fixes which array index means which
     * direction.
     */
    public static final int UP_RANALOG_UP = 58645;
    public static final int UP_RANALOG_LEFT = 59159;
    public static final int UP_RANALOG_RIGHT = 59416;
    public static final int UP_RANALOG_DOWN = 58902;

    public static final int UP_LANALOG_UP = 57617;
    public static final int UP_LANALOG_LEFT = 58131;
    public static final int UP_LANALOG_RIGHT = 58388;
    public static final int UP_LANALOG_DOWN = 57874;

    /**
     * Changing a DOWN_ value below also changes the id that ComponentButtonId reports for that
     * button, because it copies these constants into its arrays.
     */
    public static final int UP_BUTTON_B = 62730;
    public static final int UP_BUTTON_A = 65025;
    public static final int UP_BUTTON_Y = 62985;
    public static final int UP_BUTTON_X = 63240;

    public static final int UP_DPAD_DOWN = 64770;
    public static final int UP_DPAD_LEFT = 64260;
    public static final int UP_DPAD_RIGHT = 64515;
    public static final int UP_DPAD_UP = 64005;

    public static final int UP_START = 62475;
    public static final int UP_SELECT = 62220;
    public static final int UP_HOME = 65280;

    public static final int UP_L1 = 61709;
    public static final int UP_R1 = 61966;

    public static final int UP_L2 = 63495;
    public static final int UP_R2 = 63750;

    public static final int UP_L3 = 59673;
    public static final int UP_R3 = 59930;

    /**
     * Unlike the other UP_ codes, it has no DOWN_ counterpart and no ComponentButtonId entry.
     */
    public static final int UP_ANALOG_HOVER = 9602180;

    /**
     * ComponentButtonId takes these DOWN_ values as the ids of its buttons.
     */
    public static final int DOWN_RANALOG_UP = 42277;
    public static final int DOWN_RANALOG_LEFT = 42791;
    public static final int DOWN_RANALOG_RIGHT = 43048;
    public static final int DOWN_RANALOG_DOWN = 42534;

    /**
     * LEFT_ANALOG in ComponentButtonId holds these four codes, read by index in the order UP,
     * RIGHT, DOWN, LEFT.
     */
    public static final int DOWN_LANALOG_UP = 41249;
    public static final int DOWN_LANALOG_LEFT = 41763;
    public static final int DOWN_LANALOG_RIGHT = 42020;
    public static final int DOWN_LANALOG_DOWN = 41506;

    public static final int DOWN_BUTTON_B = 46410;
    public static final int DOWN_BUTTON_A = 48705;
    public static final int DOWN_BUTTON_Y = 46665;
    public static final int DOWN_BUTTON_X = 46920;

    public static final int DOWN_DPAD_DOWN = 48450;
    public static final int DOWN_DPAD_LEFT = 47940;
    public static final int DOWN_DPAD_RIGHT = 48195;
    public static final int DOWN_DPAD_UP = 47685;

    /**
     * START, SELECT and HOME each map to a single-element id array in ComponentButtonId.
     */
    public static final int DOWN_START = 46155;
    public static final int DOWN_SELECT = 45900;
    public static final int DOWN_HOME = 48960;

    public static final int DOWN_L1 = 45389;
    public static final int DOWN_R1 = 45646;

    public static final int DOWN_L2 = 47175;
    public static final int DOWN_R2 = 47430;

    /**
     * L3 and R3 sit numerically between the analog codes and the shoulder codes; each one forms
     * its own single-id component.
     */
    public static final int DOWN_L3 = 43305;
    public static final int DOWN_R3 = 43562;

}
