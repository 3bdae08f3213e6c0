package com.xtremelabs.nyko.sdk;

public final class R {
    public static final class string {
        public static final int hello = 0x7f070000;
        public static final int app_name = 0x7f070001;
    }

    public static final class raw {
        public static final int firmware_200 = 0x7f060000;
        public static final int firmware_201 = 0x7f060001;
        public static final int firmware_202 = 0x7f060002;
        public static final int firmware_203 = 0x7f060003;
        public static final int firmware_204 = 0x7f060004;
        public static final int firmware_3_0_pppro_amazon = 0x7f060005;
        public static final int firmware_3_2_pppro = 0x7f060006;
        public static final int firmware_5_0_pp_amazon = 0x7f060007;
        public static final int firmware_5_1_pp = 0x7f060008;
    }
}
