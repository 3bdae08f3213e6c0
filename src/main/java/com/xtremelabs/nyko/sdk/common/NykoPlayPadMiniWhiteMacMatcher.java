/*
 * Gives MacMatcher fixed start and end strings for one sub-MAC range.
 */
package com.xtremelabs.nyko.sdk.common;

class NykoPlayPadMiniWhiteMacMatcher extends MacMatcher {
	@Override
	public String getSubMacRangeStart() {
		return "800000";
	}

	@Override
	public String getSubMacRangeEnd() {
		return "86FFFF";
	}
}
