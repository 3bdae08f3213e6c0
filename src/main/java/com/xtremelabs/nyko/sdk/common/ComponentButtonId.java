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
     * Analog ids run UP, RIGHT, DOWN, LEFT; each equals the matching Mappings.DOWN_ value.
     */
    LEFT_ANALOG(
            "Left Analog", new int[] { /* LEFT ANALOG */
                    41249, // UP
                    42020, // RIGHT
                    41506, // DOWN
                    41763, // LEFT
            }),
    RIGHT_ANALOG(
            "Right Analog", new int[] { /* RIGHT ANALOG */
                    42277, // UP
                    43048, // RIGHT
                    42534, // DOWN
                    42791, // LEFT
            }),

    /**
     * Each single id equals the DOWN_ constant for the same button, e.g. L1 = DOWN_L1 = 45389.
     */
    L1("L1", new int[] { 45389 }),

    L2("L2", new int[] { 47175 }),

    L3("L3", new int[] { 43305 }),

    R1("R1", new int[] { 45646 }),

    R2("R2", new int[] { 47430 }),

    R3("R3", new int[] { 43562 }),

    A("A", new int[] { 48705 }),

    B("B", new int[] { 46410 }),

    X("X", new int[] { 46920 }),

    Y("Y", new int[] { 46665 }),

    DPAD_UP("DPAD Up", new int[] { 47685 }),

    DPAD_RIGHT("DPAD Right", new int[] { 48195 }),

    DPAD_DOWN("DPAD Down", new int[] { 48450 }),

    DPAD_LEFT("DPAD Left", new int[] { 47940 }),

    START("Start", new int[] { 46155 }),

    SELECT("Select", new int[] { 45900 }),

    HOME("Home", new int[] { 48960 });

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
