package com.jaltarix.nkgame;

public final class R {
    private R() {}

    public final static class string {
        public static int app_name = 0x7f10001c;
        public static int default_web_client_id = 0x7f10005b;
        public static int facebook_app_id = 0x7f10005e;
        public static int facebook_client_token = 0x7f10005f;
        public static int fb_login_protocol_scheme = 0x7f100063;
        public static int gcm_defaultSenderId = 0x7f100065;
        public static int google_api_key = 0x7f100066;
        public static int google_app_id = 0x7f100067;
        public static int google_crash_reporting_api_key = 0x7f100068;
        public static int google_storage_bucket = 0x7f100069;
        public static int project_id = 0x7f100083;

        private string() {}
    }

    public final static class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }

    public final static class layout {
        public static int push_notify_view = 0x7f0c004d;

        private layout() {}
    }

    public final static class id {
        public static int notif_content = 0x7f0900ce;
        public static int notif_icon = 0x7f0900cf;
        public static int notif_small = 0x7f0900d0;
        public static int notif_title = 0x7f0900d1;
        public static int push_bg = 0x7f0900e5;

        private id() {}
    }

    public final static class color {
        public static int ic_launcher_background = 0x7f050068;

        private color() {}
    }

    public final static class xml {
        public static int file_paths = 0x7f130002;

        private xml() {}
    }
}
