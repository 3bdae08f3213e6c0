/*
 * Returns the same string, "0", for both ends of the sub-range.
 */
package com.xtremelabs.nyko.sdk.common;

class UnknownDeviceMatcher extends MacMatcher {
	@Override
	public String getSubMacRangeStart() {
		return "0";
	}

	@Override
	public String getSubMacRangeEnd() {
		return "0";
	}
}
