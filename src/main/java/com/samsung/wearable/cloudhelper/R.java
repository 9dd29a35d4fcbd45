package com.samsung.wearable.cloudhelper;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034150;
        public static int purple_200 = 2131034323;
        public static int purple_500 = 2131034324;
        public static int purple_700 = 2131034325;
        public static int teal_200 = 2131034342;
        public static int teal_700 = 2131034343;
        public static int white = 2131034351;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131558432;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_CloudHelper = 2131624350;

        private style() {
        }
    }
}
