package com.xtremelabs.nyko.sdk;

/**
 * This class keeps track of integers that represent the different analog axes
 * for the two components of the Nyko Playpad.
 */
public class NykoAnalogAxes {
    /**
     * Horizontal and vertical codes for each stick use consecutive values from 0x11 to 0x14.
     */
    public static final int NYKO_LEFT_ANALOG_AXIS_HORIZONTAL = 0x11;
    public static final int NYKO_LEFT_ANALOG_AXIS_VERTICAL = 0x12;
    public static final int NYKO_RIGHT_ANALOG_AXIS_HORIZONTAL = 0x13;
    public static final int NYKO_RIGHT_ANALOG_AXIS_VERTICAL = 0x14;
}
