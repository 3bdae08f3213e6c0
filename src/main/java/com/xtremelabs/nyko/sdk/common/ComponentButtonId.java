package com.xtremelabs.nyko.sdk.common;

/**
 * These are all the component button's unique ID's. A component is a
 * broad button category like "Left Analog" or "Select".
 */
public enum ComponentButtonId {

    /**
     * NONE has no ids, so a loop over its getIds() does nothing.
     */
    NONE("NONE", new int[] { /* NONE */}),
    /**
     * Analog ids run UP, RIGHT, DOWN, LEFT, as the matching Mappings.DOWN_ values.
     */
    LEFT_ANALOG(
            "Left Analog", new int[] { /* LEFT ANALOG */
                    Mappings.DOWN_LANALOG_UP, // UP
                    Mappings.DOWN_LANALOG_RIGHT, // RIGHT
                    Mappings.DOWN_LANALOG_DOWN, // DOWN
                    Mappings.DOWN_LANALOG_LEFT, // LEFT
            }),
    RIGHT_ANALOG(
            "Right Analog", new int[] { /* RIGHT ANALOG */
                    Mappings.DOWN_RANALOG_UP, // UP
                    Mappings.DOWN_RANALOG_RIGHT, // RIGHT
                    Mappings.DOWN_RANALOG_DOWN, // DOWN
                    Mappings.DOWN_RANALOG_LEFT, // LEFT
            }),

    /**
     * Each single id is the DOWN_ constant for the same button.
     */
    L1("L1", new int[] { Mappings.DOWN_L1 }),

    L2("L2", new int[] { Mappings.DOWN_L2 }),

    L3("L3", new int[] { Mappings.DOWN_L3 }),

    R1("R1", new int[] { Mappings.DOWN_R1 }),

    R2("R2", new int[] { Mappings.DOWN_R2 }),

    R3("R3", new int[] { Mappings.DOWN_R3 }),

    A("A", new int[] { Mappings.DOWN_BUTTON_A }),

    B("B", new int[] { Mappings.DOWN_BUTTON_B }),

    X("X", new int[] { Mappings.DOWN_BUTTON_X }),

    Y("Y", new int[] { Mappings.DOWN_BUTTON_Y }),

    DPAD_UP("DPAD Up", new int[] { Mappings.DOWN_DPAD_UP }),

    DPAD_RIGHT("DPAD Right", new int[] { Mappings.DOWN_DPAD_RIGHT }),

    DPAD_DOWN("DPAD Down", new int[] { Mappings.DOWN_DPAD_DOWN }),

    DPAD_LEFT("DPAD Left", new int[] { Mappings.DOWN_DPAD_LEFT }),

    START("Start", new int[] { Mappings.DOWN_START }),

    SELECT("Select", new int[] { Mappings.DOWN_SELECT }),

    HOME("Home", new int[] { Mappings.DOWN_HOME });

    /**
     * The display name of the component, NONE by default.
     */
    private String name = "NONE";

    /**
     * The ID's that correspond to the component. LEFT_ANALOG and RIGHT_ANALOG
     * will have multiple ID values, the rest will only have one.
     */
    private int[] ids;

    private ComponentButtonId(String name, int[] ids) {
        this.name = name;
        this.ids = ids;
    }

    /**
     * Returns the enum's own array, shared by all callers; do not modify it.
     */
    public int[] getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }
}
