/*
 * Matches addresses whose part after the shared prefix lies in 870000 to 8FFFFF, inclusive.
 */
package com.xtremelabs.nyko.sdk.common;

class NykoPlayPadMiniBlackMacMatcher extends MacMatcher {

	@Override
    public String getSubMacRangeStart() {
        return "870000";
    }

    @Override
    public String getSubMacRangeEnd() {
        return "8FFFFF";
    }
}
