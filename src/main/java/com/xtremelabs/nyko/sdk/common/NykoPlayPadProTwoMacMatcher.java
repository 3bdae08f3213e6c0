/*
 * Returns fixed start and end strings from MacMatcher's two sub-range getters.
 */
package com.xtremelabs.nyko.sdk.common;

class NykoPlayPadProTwoMacMatcher extends MacMatcher {
	@Override
	public String getSubMacRangeStart() {
		return "980000";
	}

	@Override
	public String getSubMacRangeEnd() {
		return "9FFFFF";
	}
}
