/*
 * Declares a package-private parseData that takes a byte array and has an empty body.
 */
package com.xtremelabs.nyko.sdk.drivers;

public class NykoGamepadParser {
    void parseData(byte[] data) {
    }
}
