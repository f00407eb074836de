package com.Selvalix.BraveJelly;

public final class R {

    public static final class attr {
    }

    public static final class bool {
        public static final int IsADNoDeviceDlg = 2131099649;
        public static final int IsUsingV4L2 = 2131099648;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int dialog_bg = 2130837506;
        public static final int dialog_device = 2130837507;
        public static final int dialog_device_waring = 2130837508;
        public static final int ic_launcher = 2130837509;
        public static final int icon_cancel = 2130837510;
        public static final int icon_confirm = 2130837511;
    }

    public static final class id {
        public static final int button_layout = 2131230729;
        public static final int checkBox = 2131230727;
        public static final int checkBoxprompt = 2131230728;
        public static final int custom_device = 2131230723;
        public static final int custom_device_image = 2131230724;
        public static final int custom_device_text = 2131230725;
        public static final int custom_tutorial = 2131230726;
        public static final int dialog_cancel = 2131230730;
        public static final int dialog_confirm = 2131230731;
        public static final int dialog_content = 2131230722;
        public static final int dialog_title = 2131230721;
        public static final int dialog_view = 2131230720;
        public static final int dialog_button_layout = 2131230732;
        public static final int dialog_retry = 2131230733;
        public static final int dialog_exit = 2131230734;
        public static final int option_layout = 2131230735;
        public static final int option_checkbox = 2131230736;
        public static final int node_title = 2131230737;
        public static final int node_title1 = 2131230738;
        public static final int node_content1 = 2131230739;
        public static final int dialog_node_title = 2131230740;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int obdialog = 2130903041;
    }

    public static final class string {
        public static final int action_settings = 2131034113;
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034114;
        public static final int tutorial = 2131034117;
        public static final int tutorial_msg = 2131034116;
        public static final int tutorial_title = 2131034115;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131165184;
    }
}
