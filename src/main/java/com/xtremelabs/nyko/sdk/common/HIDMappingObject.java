/*
 * Keeps a static table from HID button ids to integer pairs, with a dirty flag on each entry.
 * Every id in HIDIds starts with the pair (0, 0) and a clean flag. The static put replaces the
 * pair only for an id already in the table. Callers read isDirty to find changed entries and call
 * resetDirty once they have handled them.
 */
package com.xtremelabs.nyko.sdk.common;

import android.util.Pair;
import android.util.SparseArray;

public class HIDMappingObject {

    public static final int BUTTON_A = 1;
    public static final int BUTTON_B = 2;
    public static final int BUTTON_X = 3;
    public static final int BUTTON_Y = 4;

    public static final int DPAD_UP = 5;
    public static final int DPAD_DOWN = 6;
    public static final int DPAD_LEFT = 7;
    public static final int DPAD_RIGHT = 8;

    public static final int R1 = 9;
    public static final int R2 = 10;
    public static final int R3 = 11;

    public static final int L1 = 12;
    public static final int L2 = 13;
    public static final int L3 = 14;

    /**
     * SELECT and START are numbered 16 and 15, out of listing order; HOME is 25, placed after the
     * analog directions.
     */
    public static final int SELECT = 16;
    public static final int START = 15;
    public static final int HOME = 25;

    public static final int LANALOG_UP = 17;
    public static final int LANALOG_DOWN = 18;
    public static final int LANALOG_LEFT = 19;
    public static final int LANALOG_RIGHT = 20;

    public static final int RANALOG_UP = 21;
    public static final int RANALOG_DOWN = 22;
    public static final int RANALOG_LEFT = 23;
    public static final int RANALOG_RIGHT = 24;

    /**
     * Lists all 25 ids in a fixed order for iteration; they are the same ids used as keys in
     * HIDMappings below.
     */
    public static final int[] HIDIds = new int[]{
            BUTTON_A, BUTTON_B, BUTTON_X, BUTTON_Y,
            DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT,
            START, SELECT, HOME,
            L1, L2, L3, R1, R2, R3,
            LANALOG_UP, LANALOG_DOWN, LANALOG_LEFT, LANALOG_RIGHT,
            RANALOG_UP, RANALOG_DOWN, RANALOG_LEFT, RANALOG_RIGHT
    };

    /**
     * Built by an anonymous SparseArray subclass whose instance initializer runs the puts. Inside
     * this block, put resolves to the inherited SparseArray.put, not the static put(int, Pair)
     * declared below.
     */
    public static SparseArray<HIDMappingObject> HIDMappings = new SparseArray<HIDMappingObject>() {{
        put(BUTTON_A, new HIDMappingObject(new Pair<>(0, 0)));
        put(BUTTON_B, new HIDMappingObject(new Pair<>(0, 0)));
        put(BUTTON_X, new HIDMappingObject(new Pair<>(0, 0)));
        put(BUTTON_Y, new HIDMappingObject(new Pair<>(0, 0)));
        put(DPAD_UP, new HIDMappingObject(new Pair<>(0, 0)));
        put(DPAD_DOWN, new HIDMappingObject(new Pair<>(0, 0)));
        put(DPAD_LEFT, new HIDMappingObject(new Pair<>(0, 0)));
        put(DPAD_RIGHT, new HIDMappingObject(new Pair<>(0, 0)));
        put(R1, new HIDMappingObject(new Pair<>(0, 0)));
        put(R2, new HIDMappingObject(new Pair<>(0, 0)));
        put(R3, new HIDMappingObject(new Pair<>(0, 0)));
        put(L1, new HIDMappingObject(new Pair<>(0, 0)));
        put(L2, new HIDMappingObject(new Pair<>(0, 0)));
        put(L3, new HIDMappingObject(new Pair<>(0, 0)));
        put(SELECT, new HIDMappingObject(new Pair<>(0, 0)));
        put(START, new HIDMappingObject(new Pair<>(0, 0)));
        put(HOME, new HIDMappingObject(new Pair<>(0, 0)));

        put(LANALOG_UP, new HIDMappingObject(new Pair<>(0, 0)));
        put(LANALOG_DOWN, new HIDMappingObject(new Pair<>(0, 0)));
        put(LANALOG_LEFT, new HIDMappingObject(new Pair<>(0, 0)));
        put(LANALOG_RIGHT, new HIDMappingObject(new Pair<>(0, 0)));

        put(RANALOG_UP, new HIDMappingObject(new Pair<>(0, 0)));
        put(RANALOG_DOWN, new HIDMappingObject(new Pair<>(0, 0)));
        put(RANALOG_LEFT, new HIDMappingObject(new Pair<>(0, 0)));
        put(RANALOG_RIGHT, new HIDMappingObject(new Pair<>(0, 0)));
    }};

    private Pair<Integer, Integer> pair;
    private boolean dirty = false;

    public HIDMappingObject(Pair<Integer, Integer> newPair) {
        this.pair = newPair;
        this.dirty = false;
    }

    /**
     * Changes the existing object in place, and the put back stores the same instance under the
     * same key. An id with no entry, such as 26, is silently skipped, so no new keys can be added
     * this way.
     */
    public static void put(int key, Pair<Integer, Integer> pair) {
        HIDMappingObject obj = HIDMappings.get(key);
        if (obj != null) {
            obj.setPair(pair);
            HIDMappings.put(key, obj);
        }
    }

    public void setPair(Pair<Integer, Integer> newPair) {
        // Compares references, not values. A new Pair equal to the current one still marks the
        // entry dirty, while passing the identical instance does not.
        if (this.pair != newPair) {
            this.pair = newPair;
            this.dirty = true;
        }
    }

    public Pair<Integer, Integer> getPair() {
        return this.pair;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Call after handling a changed entry, so that isDirty reports only changes made afterwards.
     */
    public void resetDirty() {
        this.dirty = false;
    }
}
