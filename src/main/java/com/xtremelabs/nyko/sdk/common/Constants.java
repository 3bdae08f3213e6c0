/*
 * Holds SDK-wide constants and the controller catalogue. Each ControllerType pairs a driver type,
 * a MAC matcher and a service UUID. getControllerTypeFromMac returns the first type whose matcher
 * accepts an address. toInt and parseEnum convert a type to and from its ordinal.
 */
package com.xtremelabs.nyko.sdk.common;

public class Constants {

    public static enum DriverType {
        PHONE_JOY, HID, UNKNOWN
    }

    public static enum ControllerType {

        NYKO_PLAYPAD_MINI_BLACK(DriverType.HID, new NykoPlayPadMiniBlackMacMatcher(), SPP_UUID),
        NYKO_PLAYPAD_MINI_WHITE(DriverType.HID, new NykoPlayPadMiniWhiteMacMatcher(), SPP_UUID),

        NYKO_PLAYPAD_PRO_ONE(DriverType.HID, new NykoPlayPadProOneMacMatcher(), SPP_UUID),
        NYKO_PLAYPAD_PRO_TWO(DriverType.HID, new NykoPlayPadProTwoMacMatcher(), SPP_UUID),

        /**
         * Declared last, so the lookup loop tries it only after every controller above has
         * rejected the address. Its empty UUID is what getUuid returns for an unrecognised device.
         */
        UNKNOWN(DriverType.UNKNOWN, new UnknownDeviceMatcher(), "");

        /**
         * Lazily filled copy of values(), so lookups don't allocate a fresh array on each call. It
         * is not synchronized, so concurrent first calls may each build their own copy.
         */
        static ControllerType[] valuesCache = null;

        public static ControllerType[] getValuesCache() {
            if (valuesCache == null) {
                valuesCache = values();
            }
            return valuesCache;
        }

        private ControllerType(DriverType driver, MacMatcher macMatcher, String uuid) {
            this.driver = driver;
            this.macMatcher = macMatcher;
            this.uuid = uuid;
        }

        private DriverType driver;
        private String uuid;
        private MacMatcher macMatcher;

        public String getUuid() {
            return uuid;
        }

        public DriverType getDriver() {
            return driver;
        }

        public static ControllerType getControllerTypeFromMac(String mac) {
            for (ControllerType controllerType : getValuesCache()) {
                // Each matcher receives the address as given; MacMatcher strips the colons itself.
                if (controllerType.macMatcher.match(mac)) {
                    return controllerType;
                }
            }

            return ControllerType.UNKNOWN;
        }

        /**
         * Uses the ordinal, so inserting or reordering constants changes the numbers already
         * stored or sent; parseEnum reverses this mapping.
         */
        public int toInt() {
            return ordinal();
        }

        public static ControllerType parseEnum(int parseInt) {
            ControllerType returnType = UNKNOWN;

            try {
                // An out-of-range index throws and is swallowed, leaving UNKNOWN. For example, 7
                // with five types, or any negative number, gives UNKNOWN.
                returnType = getValuesCache()[parseInt];
            } catch (Exception e) {

            }

            return returnType;
        }

    }

    public static final String NYKO_APP_PACKAGE = "com.xtremelabs.nyko";

    public static final String HID_UUID = "00001124-0000-1000-8000-00805f9b34fb";
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    public static final String MAGIC_UUID = "8e1f0cf7-508f-4875-b62c-fbb67fd34812";

    public static final String GAMEPAD_NAME = "NykoJOY";
    public static final String CONTROLLER_PLAYPAD_MINI_NAME = "NYKO PLAYPAD";
    public static final String CONTROLLER_PLAYPAD_PRO_NAME = "NYKO PLAYPAD PRO";

    public static final String MARKET_TYPE = "GOOGLE";

    public static final int MAX_THREAD_COUNT = 1;

    public static final boolean LOG = true;
    public static final String DEBUG = "NykoService";
    public static final String SOCKET_TYPE = "TYPE_L2CAP";

}
