package com.ralvovia.player;

public final class R {

    private R() {}

    public static final class color {

        public static int accent = 2131099673;

        public static int background_dark = 2131099678;

        public static int danger = 2131099697;

        public static int input_bg = 2131099754;

        public static int input_border = 2131099755;

        public static int primary = 2131100410;

        public static int primary_dark = 2131100411;

        public static int primary_light = 2131100414;

        public static int splash_bg = 2131100427;

        public static int surface_dark = 2131100428;

        public static int text_hint = 2131100435;

        public static int text_secondary = 2131100436;

        public static int white = 2131100439;

        private color() {}
    }


    public static final class drawable {

        public static int ic_launcher_foreground = 2131230943;

        public static int rounded_button = 2131231024;

        public static int rounded_input = 2131231025;

        public static int splash_logo = 2131231026;

        public static int tv_banner = 2131231030;

        private drawable() {}
    }


    public static final class font {

        public static int tajawal_bold = 2131296257;

        public static int tajawal_medium = 2131296258;

        public static int tajawal_regular = 2131296259;

        private font() {}
    }


    public static final class id {

        public static int backBtn = 2131361880;

        public static int codeInput = 2131361915;

        public static int connectBtn = 2131361919;

        public static int connectProgress = 2131361920;

        public static int errorText = 2131361978;

        public static int offlineOverlay = 2131362175;

        public static int offlineText = 2131362176;

        public static int resetBtn = 2131362219;

        public static int saveBtn = 2131362227;

        public static int settingsCodeInput = 2131362251;

        public static int settingsVersionText = 2131362252;

        public static int splashLogo = 2131362271;

        public static int versionText = 2131362347;

        public static int webView = 2131362358;

        public static int webViewContainer = 2131362359;

        private id() {}
    }


    public static final class layout {

        public static int activity_player = 2131558428;

        public static int activity_register = 2131558429;

        public static int activity_settings = 2131558430;

        public static int activity_splash = 2131558431;

        private layout() {}
    }


    public static final class mipmap {

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }


    public static final class string {

        public static int app_name = 2131820572;

        public static int app_name_ar = 2131820573;

        public static int back_btn = 2131820575;

        public static int code_hint = 2131820593;

        public static int code_prefix = 2131820594;

        public static int connect_btn = 2131820595;

        public static int offline_message = 2131820757;

        public static int offline_retry = 2131820758;

        public static int register_subtitle = 2131820764;

        public static int reset_btn = 2131820765;

        public static int save_btn = 2131820766;

        public static int settings_code_label = 2131820771;

        public static int settings_subtitle = 2131820772;

        public static int settings_title = 2131820773;

        public static int splash_subtitle = 2131820776;

        private string() {}
    }


    public static final class style {

        public static int Theme_NoorPlayer = 2131886742;

        public static int Theme_NoorPlayer_Fullscreen = 2131886743;

        public static int Theme_NoorPlayer_Splash = 2131886744;

        private style() {}
    }

}
