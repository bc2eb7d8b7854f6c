package com.lantevio.android.resources;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131624161;
        public static final int igg_sdk_app_name_key = 2131624193;
    }

    public static final class style {
        private style() {
        }

        public static final int CustomFullScreen = 2131689644;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131820546;
    }
}
