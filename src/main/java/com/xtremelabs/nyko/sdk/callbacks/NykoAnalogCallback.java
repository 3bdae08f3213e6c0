package com.xtremelabs.nyko.sdk.callbacks;

/**
 * Android assigns InputDevice ids, and they may change after a reconnect.
 */
public interface NykoAnalogCallback {
    /**
     *
     * @param joystickId joystick InputDeviceId
     * @param position pass in type - an axis constant that represents the joystick location.
     *                 ie) MotionEvent.AXIS_Y
     */
    public void onStateChanged(int joystickId, int position);

}
