package com.jalvator.fproxy;

public final class R {
    private R() {
    }

    public static final class array {
        public static int proxy_type = 2130903040;

        private array() {
        }
    }

    public static final class attr {
        public static int buttonColor = 2130968719;
        public static int shadowColor = 2130969522;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131100408;
        public static int purple_500 = 2131100409;
        public static int purple_700 = 2131100410;
        public static int teal_200 = 2131100423;
        public static int teal_700 = 2131100424;
        public static int white = 2131100427;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_css_current_proxy = 2131230869;
        public static int ic_css_disconnect = 2131230870;
        public static int ic_css_line = 2131230871;
        public static int ic_css_line_black = 2131230872;
        public static int ic_css_other_button = 2131230873;
        public static int ic_css_settings_container = 2131230874;
        public static int ic_css_settings_icon = 2131230875;
        public static int ic_css_text_input_border = 2131230876;
        public static int ic_refresh = 2131230887;
        public static int settings = 2131230964;

        private drawable() {
        }
    }

    public static final class font {
        public static int acme = 2131296256;
        public static int aldrich = 2131296257;
        public static int open_sans = 2131296258;
        public static int open_sans_medium = 2131296259;
        public static int open_sans_semibold = 2131296260;

        private font() {
        }
    }

    public static final class id {
        public static int btnSave = 2131361890;
        public static int containerCountdownTimeChange = 2131361918;
        public static int edtApiKey = 2131361967;
        public static int edtCountdownTimeChange = 2131361968;
        public static int spLocations = 2131362202;
        public static int spType = 2131362203;
        public static int spinner_item_text = 2131362206;
        public static int swAutoConnectIfReboot = 2131362228;
        public static int swAutoIPChange = 2131362229;
        public static int swAutoReconnectCurrentProxy = 2131362230;
        public static int tvAllowIP = 2131362283;
        public static int tvAppName = 2131362284;
        public static int tvAutoChangeAfter = 2131362285;
        public static int tvDieAfter = 2131362286;
        public static int tvIPProxy = 2131362287;
        public static int tvLocation = 2131362288;
        public static int tvReplaceAfter = 2131362289;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int popup_settings = 2131558505;
        public static int spinner_item = 2131558509;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher_circle = 2131689472;
        public static int ic_launcher_square = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Fproxy = 2131886631;

        private style() {
        }
    }

    public static final class styleable {
        public static int CircularButton_buttonColor = 0;
        public static int CircularButton_shadowColor = 1;
        public static int[] CircularButton = {2130968719, 2130969522};

        private styleable() {
        }
    }

    public static final class xml {
        public static int accessibility_config = 2132017152;
        public static int backup_rules = 2132017153;
        public static int data_extraction_rules = 2132017154;
        public static int network_security_config = 2132017155;

        private xml() {
        }
    }
}
