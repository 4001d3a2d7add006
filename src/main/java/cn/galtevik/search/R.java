package cn.galtevik.search;

public final class R {

    public static final class color {
        public static final int possible_result_points = 2131230722;
        public static final int result_view = 2131230720;
        public static final int viewfinder_mask = 2131230721;
    }

    public static final class id {
        public static final int about_version_code = 2131296270;
        public static final int auto_focus = 2131296256;
        public static final int decode = 2131296257;
        public static final int decode_failed = 2131296258;
        public static final int decode_succeeded = 2131296259;
        public static final int encode_failed = 2131296260;
        public static final int encode_succeeded = 2131296261;
        public static final int gridview = 2131296268;
        public static final int launch_product_query = 2131296262;
        public static final int quit = 2131296263;
        public static final int restart_preview = 2131296264;
        public static final int return_scan_result = 2131296265;
        public static final int search_book_contents_failed = 2131296266;
        public static final int search_book_contents_succeeded = 2131296267;
        public static final int split = 2131296271;
        public static final int webview = 2131296269;
    }

    public static final class raw {
        public static final int beep = 2131099648;
        public static final int realm_properties = 2131099649;
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int hello_world = 2131361793;
        public static final int menu_settings = 2131361794;
        public static final int scan_text = 2131361795;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165188;
        public static final int AppTheme = 2131165189;
    }
}
