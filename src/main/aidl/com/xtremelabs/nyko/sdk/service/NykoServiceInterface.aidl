package com.xtremelabs.nyko.sdk.service;

import com.xtremelabs.nyko.sdk.service.NykoClientInterface;

/** The Nyko service's binder, as NykoService implements it and Nyko calls it. */
interface NykoServiceInterface {
    void connect();
    boolean disconnect();
    boolean unpair();
    void registerCallback(NykoClientInterface callback);
    void unregisterCallback(NykoClientInterface callback);
    boolean isConnected();
    boolean hasBluetooth();
    void setNykoAppPresent(boolean isNykoApp);
    boolean isNykoAppPresent();
    int getConnectedPlaypad();
    void setController(int controllerType);
    void upgradeFirmware();
    boolean reprogram(in byte[] packet1, in byte[] packet2);
    String getFirmwareVersion();
    void pingController();
    void turnOnScreenLock(boolean lock);
}
