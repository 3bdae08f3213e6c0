/*
 * Base class for the per-controller address matchers. After its colons are removed, an address
 * matches when it starts with the fixed prefix and the remaining digits, read as hexadecimal, lie
 * within the subclass's inclusive start and end bounds.
 */
package com.xtremelabs.nyko.sdk.common;

import java.math.BigInteger;

abstract class MacMatcher {

    public static final String[] VALID_MACS = {
    };

    private final String baseMac = "9C541C";

    // Matches when the MAC starts with the base MAC and the rest lies in the subclass's hex range
    public boolean match(String mac) {
        mac = mac.replace(":", "");

        if (mac.startsWith(getBaseMac())) {
            String subMac = mac.substring(getBaseMac().length());
            BigInteger startRangeLong = new BigInteger(getSubMacRangeStart(), 16);
            BigInteger endRangeLong = new BigInteger(getSubMacRangeEnd(), 16);
            // Throws NumberFormatException if the remainder is empty or not hex. For example,
            // 9C:54:1C:88:12:34 leaves 881234, which lies within 870000 to 8FFFFF.
            BigInteger subMacLong = new BigInteger(subMac, 16);

            if (subMacLong.compareTo(startRangeLong) >= 0 &&
                    subMacLong.compareTo(endRangeLong) <= 0) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public String getBaseMac() {
        return baseMac;
    }

    public abstract String getSubMacRangeStart();

    public abstract String getSubMacRangeEnd();

}
