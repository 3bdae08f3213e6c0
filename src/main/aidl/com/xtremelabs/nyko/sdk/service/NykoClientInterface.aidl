package com.xtremelabs.nyko.sdk.service;

import com.xtremelabs.nyko.sdk.common.ProgressState;

/** Calls from the Nyko service back to a bound client. */
interface NykoClientInterface {
    void notifyAnalogChange(int axis, int value, boolean leftAxis);
    void notifyButtonPressEvent(int nykoKeyCode, int action);
    void notifyGamepadConnectionStateChanged(int state);
    void notifyError(int errorCode, String errorMessage);
    void notifyServiceConnection(boolean connected);
    void notifyLogMessage(String msg, String deviceName, boolean hidMode);
    void notifyPlaypadConnected(int playpad);
    void notifyProgressCallback(boolean status, in ProgressState state);
    void notifyFirmwareProgressCallback(int progress);
}
