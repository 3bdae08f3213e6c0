package com.xtremelabs.nyko.sdk;

/**
 * States are consecutive codes 1000 to 1006. Each must stay unique, because a connection-state
 * callback can be registered per value.
 */
public class NykoStates {
	
	/* On Discovery started */
	public static final int NYKO_BLUETOOTH_DISCOVERY_STARTED = 1000;
	
	/* On Discovery ended */
	public static final int NYKO_BLUETOOTH_DISCOVERY_ENDED = 1001;
	
	/* On Nyko Device found */
	public static final int NYKO_GAMEPAD_DEVICE_FOUND = 1002;
	
	/* On Nyko Device Connected/Usable */
	public static final int NYKO_GAMEPAD_DEVICE_CONNECTED = 1003;
	
	/* On Nyko Device Disconnected */
	public static final int NYKO_GAMEPAD_DEVICE_DISCONNECTED = 1004;
	
	/* On Nyko Device firmware finished updating */
	public static final int NYKO_GAMEPAD_FIRMWARE_UPDATE_FINISHED = 1005;
	
	/* On Nyko Device firmware failed */
	public static final int NYKO_GAMEPAD_FIRMWARE_UPDATE_FAILED = 1006;
}
