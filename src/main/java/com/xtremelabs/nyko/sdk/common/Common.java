package com.xtremelabs.nyko.sdk.common;

import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.sdk.service.NykoService;

/**
 * This class is used to encapsulate a bunch of static objects and
 * variables. This is used by several classes across the SDK.
 */
public class Common {

    /**
     * Null until setNykoService is called; getNykoService returns null until then.
     */
    private static NykoService nykoService;
    /**
     * False by default, so polling runs only once something sets it true.
     */
    private static boolean runPollingThread = false;

    public static NykoService getNykoService() {
        return nykoService;
    }

    /**
     * Sets the Nyko service to the singleton.
     * 
     * @param nykoService
     *            the Nyko Service to set
     */
    public static void setNykoService(NykoService nykoService) {
        // Passing null sends updateProgress and updateFirmwareProgress back to the callback
        // manager.
        Common.nykoService = nykoService;
    }

    /**
     * A getter for the {@link #runPollingThread} static variable
     * 
     * @return runPollingThread if the thread to poll for gamepad events should
     *         continue running or run
     */
    public static boolean shouldRunPollingThread() {
        return runPollingThread;
    }

    /**
     * A setter for the {@link #runPollingThread} static variable. This variable
     * indicates whether or not the thread to poll for gamepad events should
     * continue to run.
     * 
     * @param runPollingThread
     *            the flag to set the variable to.
     */
    public static void setRunPollingThread(boolean runPollingThread) {
        Common.runPollingThread = runPollingThread;
    }
    
    /**
     * Simple method to update the progress callback. This method is also called
     * internally from the SDK to notify registered ProgressCallbacks of a
     * changed ProgressState. Goes through the service when it is set, otherwise
     * through the callback manager.
     * 
     * @param success
     *            whether the given {@link ProgressState} was reached successfully
     * @param progressState
     *            the current state of the NYKO SDK
     */
    public static void updateProgress(boolean success, ProgressState progressState) {
        // progressState must be non-null, because name() is called before any routing.
        NLog.d("Commom UpdateProgress:" + progressState.name());
        // Progress can be reported before the service exists; it then goes to the callback
        // manager.
        if(Common.getNykoService() == null) {
            Nyko.getCallbackManager().notifyProgressCallback(success, progressState);
        } else {
            Common.getNykoService().notifyNykoProgressCallback(success, progressState);
        }
    }
    
    /**
     * Simple method to update the firmware update progress callback. This
     * method is also called internally from the SDK to notify the registered
     * FirmwareUpdateProgressCallback of a firmware update percentage change.
     * 
     * @param progressPercentage
     *            the current percentage of firmware update progress
     */
    public static void updateFirmwareProgress(int progressPercentage) {

        NLog.d("Commom updateFirmwareProgress:" + progressPercentage);

        // Same routing as updateProgress; the percentage is forwarded unchanged.
        if (Common.getNykoService() == null) {
            Nyko.getCallbackManager().notifyFirmwareProgressCallback(progressPercentage);
        } else {
            Common.getNykoService().notifyFirmwareProgressCallback(progressPercentage);
        }
    }
}
