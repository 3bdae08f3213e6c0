/*
 * Integer error codes used to key specific error listeners through registerErrorCallback. Every
 * value is distinct, so one code selects at most one specific listener.
 */
package com.xtremelabs.nyko.sdk;

public class NykoErrors {
    /* Bluetooth errors start with ERROR_BT */
    public static final int ERROR_BT_COMMUNICATIONS = 2;
    public static final int ERROR_KEY_UNKOWN_INPUT = 70;
    public static final int ERROR_SERVICE_BIND = 30;
    public static final int ERROR_SERVICE_UNBIND = 31;
    public static final int ERROR_SERVICE_NOT_YET_CONNECTED = 32;
    public static final int ERROR_SERVICE_GAMEPAD_CONNECTION = 40;
    public static final int ERROR_SERVICE_GAMEPAD_DISCONNECTED = 45;
    public static final int ERROR_UNPAIRING = 80;
}
