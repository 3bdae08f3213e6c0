/*
 * Empty bodies for both callback forms, so a subclass overrides only the form it uses.
 */
package com.xtremelabs.nyko.sdk.bluetooth.callbacks;

public class DefaultCallback implements NykoCallbackInterface {
    @Override
    public void callback() {

    }

    @Override
    public void callback(Object bundle) {

    }
}
