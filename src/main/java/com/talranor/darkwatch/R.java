package com.talranor.darkwatch;

public final class R {
    private R() {}

    public static final class drawable {
        public static int btn_primary = 0x7f020000;
        public static int btn_secondary = 0x7f020001;
        public static int ic_launcher_art = 0x7f020002;
        public static int launcher_cover = 0x7f020003;
        public static int launcher_insignia = 0x7f020004;
        public static int scrim_gradient = 0x7f020005;

        private drawable() {}
    }

    public static final class id {
        public static int button_donate = 0x7f030000;
        public static int button_import = 0x7f030001;
        public static int button_options = 0x7f030002;
        public static int button_play = 0x7f030003;
        public static int launcher_cover = 0x7f030004;
        public static int launcher_insignia = 0x7f030005;
        public static int launcher_status = 0x7f030006;
        public static int launcher_subtitle = 0x7f030007;
        public static int launcher_title = 0x7f030008;
        public static int launcher_version = 0x7f030009;

        private id() {}
    }

    public static final class color {
        public static int dw_abyss = 0x7f010000;
        public static int dw_blood = 0x7f010001;
        public static int dw_blood_bright = 0x7f010002;
        public static int dw_blue_mid = 0x7f010003;
        public static int dw_moonlight = 0x7f010004;
        public static int dw_moonlight_pale = 0x7f010005;
        public static int dw_navy = 0x7f010006;
        public static int dw_navy_deep = 0x7f010007;
        public static int dw_panel = 0x7f010008;
        public static int dw_silver = 0x7f010009;
        public static int dw_slate = 0x7f01000a;
        public static int dw_steel = 0x7f01000b;
        public static int dw_steel_blue = 0x7f01000c;

        private color() {}
    }

    public static final class layout {
        public static int activity_launcher = 0x7f040000;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f050000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f060000;
        public static int donate_close = 0x7f060001;
        public static int donate_copied_code = 0x7f060002;
        public static int donate_copied_key = 0x7f060003;
        public static int donate_copy_code = 0x7f060004;
        public static int donate_copy_failed = 0x7f060005;
        public static int donate_copy_key = 0x7f060006;
        public static int donate_key_label = 0x7f060007;
        public static int donate_payload_label = 0x7f060008;
        public static int donate_title = 0x7f060009;
        public static int launcher_cancel = 0x7f06000a;
        public static int launcher_donate = 0x7f06000b;
        public static int launcher_game_found = 0x7f06000c;
        public static int launcher_game_missing = 0x7f06000d;
        public static int launcher_import = 0x7f06000e;
        public static int launcher_import_action = 0x7f06000f;
        public static int launcher_imported_msg = 0x7f060010;
        public static int launcher_imported_title = 0x7f060011;
        public static int launcher_no_game_msg = 0x7f060012;
        public static int launcher_no_game_title = 0x7f060013;
        public static int launcher_ok = 0x7f060014;
        public static int launcher_options = 0x7f060015;
        public static int launcher_options_title = 0x7f060016;
        public static int launcher_play = 0x7f060017;
        public static int launcher_storage_allow = 0x7f060018;
        public static int launcher_storage_msg = 0x7f060019;
        public static int launcher_storage_not_now = 0x7f06001a;
        public static int launcher_storage_title = 0x7f06001b;
        public static int launcher_subtitle = 0x7f06001c;
        public static int launcher_title = 0x7f06001d;
        public static int launcher_version = 0x7f06001e;
        public static int opt_applied = 0x7f06001f;
        public static int opt_check_now = 0x7f060020;
        public static int opt_check_startup = 0x7f060021;
        public static int opt_fps_30 = 0x7f060022;
        public static int opt_fps_60 = 0x7f060023;
        public static int opt_fps_cap = 0x7f060024;
        public static int opt_fps_unlimited = 0x7f060025;
        public static int opt_no = 0x7f060026;
        public static int opt_off = 0x7f060027;
        public static int opt_on = 0x7f060028;
        public static int opt_render_scale = 0x7f060029;
        public static int opt_render_scale_100 = 0x7f06002a;
        public static int opt_render_scale_50 = 0x7f06002b;
        public static int opt_render_scale_67 = 0x7f06002c;
        public static int opt_render_scale_75 = 0x7f06002d;
        public static int opt_reset = 0x7f06002e;
        public static int opt_reset_done = 0x7f06002f;
        public static int opt_skip_intros = 0x7f060030;
        public static int opt_touch_default = 0x7f060031;
        public static int opt_touch_four = 0x7f060032;
        public static int opt_touch_hint = 0x7f060033;
        public static int opt_touch_layout = 0x7f060034;
        public static int opt_touch_opacity = 0x7f060035;
        public static int opt_touch_opacity_100 = 0x7f060036;
        public static int opt_touch_opacity_60 = 0x7f060037;
        public static int opt_touch_opacity_85 = 0x7f060038;
        public static int opt_touch_size = 0x7f060039;
        public static int opt_touch_size_100 = 0x7f06003a;
        public static int opt_touch_size_125 = 0x7f06003b;
        public static int opt_touch_size_75 = 0x7f06003c;
        public static int opt_touch_three = 0x7f06003d;
        public static int opt_vsync = 0x7f06003e;
        public static int opt_yes = 0x7f06003f;

        private string() {}
    }

    public static final class style {
        public static int DarkwatchDialog = 0x7f070000;
        public static int DarkwatchLauncher = 0x7f070001;

        private style() {}
    }
}
