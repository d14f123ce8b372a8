package com.misarel.hei.base.utils;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int SpinKitViewStyle = 0x7f020000;

        private attr() {
        }
    }

    public static final class id {

        public static final int he_view_loading = 0x7f0700e5;

        private id() {
        }
    }

    public static final class layout {

        public static final int misarel_view_loading = 0x7f0a0030;

        private layout() {
        }
    }

    public static final class style {

        public static final int SpinKitView = 0x7f0d00be;

        private style() {
        }
    }
}
