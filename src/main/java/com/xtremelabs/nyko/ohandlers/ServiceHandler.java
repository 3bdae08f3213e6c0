package com.xtremelabs.nyko.ohandlers;

import android.os.RemoteException;

import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

/**
 * An abstraction for the methods that deal with the service interface, such as
 * toggling the screen lock.
 */
public class ServiceHandler {

    static ServiceHandler instance;

    private NykoServiceInterface serviceInterface;
    /**
     * Tracks only lock changes made through this class; it is not read back from the service.
     */
    private boolean screenLock = false;

    /**
     * Created on first call.
     */
    public static ServiceHandler get() {
        if (instance == null) {
            instance = new ServiceHandler();
        }
        return instance;
    }

    public void setServiceInterface(NykoServiceInterface sIf) {
        this.serviceInterface = sIf;

    }

    public NykoServiceInterface getServiceInterface() {
        return serviceInterface;
    }

    /**
     * Turns the screen lock on through the service interface, if one is set
     */
    public void lockScreen() {
        // Without a service interface the call is skipped and the flag stays false.
        if (getServiceInterface() != null) {
            try {
                getServiceInterface().turnOnScreenLock(false);
                // The flag changes only when the remote call does not throw.
                screenLock = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the screen lock off through the service interface, if one is set
     */
    public void unlockScreen() {
        // Without a service interface the call is skipped and the flag stays true.
        if (getServiceInterface() != null) {
            try {
                getServiceInterface().turnOnScreenLock(true);
                screenLock = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the screen lock state, showing the confirmation check box first
     * when it is enabled
     */
    public void toggleScreenLock() {
        // When a confirmation check box is enabled it is shown instead, and the flag is left
        // unchanged here.
        if (screenLock) {
            if (Common.displayCheckBoxUnlock)
                Common.showCheckBoxUnlock();
            else {
                unlockScreen();
            }
        } else {
            if (Common.displayCheckBox)
                Common.showCheckBox();
            else
                lockScreen();
        }
    }

    public boolean isScreenLock() {
        return screenLock;
    }
}
