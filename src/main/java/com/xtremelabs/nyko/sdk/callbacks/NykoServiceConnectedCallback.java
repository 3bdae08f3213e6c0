package com.xtremelabs.nyko.sdk.callbacks;

import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

/**
 * Unlike NykoServiceStateCallback, this hands the service interface to the implementer.
 */
public interface NykoServiceConnectedCallback {
    /**
     *
     * @param service set the NykoService so it can be used for controlling the service
     */
    public void onServiceConnected(NykoServiceInterface service);
}
