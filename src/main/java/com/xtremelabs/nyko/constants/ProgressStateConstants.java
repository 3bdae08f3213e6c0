/*
 * Looks up three parallel tables by the state's ordinal, so the enum's order must match the table
 * order and a new state needs an entry in each table.
 */
package com.xtremelabs.nyko.constants;

import com.xtremelabs.nyko.sdk.common.ProgressState;

/**
 * The share of the connection progress bar (0..100) that each connection step covers, and the
 * step by which a repeated report of that state moves the bar (see ProgressHandler).
 */
public class ProgressStateConstants {

	// by ProgressState ordinal: START, START_BLUETOOTH_DISCOVERY, SCAN_FOR_DEVICES,
	// PAIRING_DEVICE, START_DRIVER, FINISH
	private static final int[] START = {0, 5, 15, 40, 80, 100};
	/**
	 * Example: PAIRING_DEVICE, ordinal 3, covers 40 to 80 in steps of 10, while FINISH starts and
	 * ends at 100 with no step.
	 */
	private static final int[] END = {5, 15, 40, 80, 95, 100};
	private static final int[] INCREMENT = {5, 5, 5, 10, 15, 0};

	public static int getStateStartProgress(ProgressState state) {
		return START[state.ordinal()];
	}

	public static int getStateEndProgress(ProgressState state) {
		return END[state.ordinal()];
	}

	public static int getIncrementalProgress(ProgressState state) {
		return INCREMENT[state.ordinal()];
	}
}
