/*
 * Callback contract with a no-argument form and a form taking an untyped bundle.
 */
package com.xtremelabs.nyko.sdk.bluetooth.callbacks;

public interface NykoCallbackInterface {

    public void callback();

    public void callback(Object bundle);

}
