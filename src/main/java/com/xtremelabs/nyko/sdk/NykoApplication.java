/*
 * Application subclass that only stores a service interface and a service connection handed in
 * from outside, each through a plain setter and getter; nothing here binds a service itself.
 */
package com.xtremelabs.nyko.sdk;

import android.app.Application;
import android.content.ServiceConnection;

import com.xtremelabs.nyko.sdk.service.NykoServiceInterface;

public class NykoApplication extends Application {
    /**
     * Stays null until setNykoServiceInterface is called, so getServiceInterface can return null.
     */
    private NykoServiceInterface nykoServiceInterface;
    private ServiceConnection connection;

    /**
     * Adds nothing beyond the superclass start-up.
     */
    public @Override
    void onCreate() {
        super.onCreate();
    }

    public void setNykoServiceInterface(
            final NykoServiceInterface nykoServiceInterface) {
        this.nykoServiceInterface = nykoServiceInterface;
    }

    public NykoServiceInterface getServiceInterface() {
        return nykoServiceInterface;
    }

    public void setServiceConnection(final ServiceConnection connection) {
        this.connection = connection;
    }

    public ServiceConnection getServiceConnection() {
        return this.connection;
    }
}
