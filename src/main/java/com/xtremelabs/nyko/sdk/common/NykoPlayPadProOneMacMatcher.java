/*
 * Overrides MacMatcher's two range getters with fixed start and end strings.
 */
package com.xtremelabs.nyko.sdk.common;

class NykoPlayPadProOneMacMatcher extends MacMatcher {
	@Override
	public String getSubMacRangeStart() {
		return "900000";
	}

	@Override
	public String getSubMacRangeEnd() {
		return "97FFFF";
	}
}
