package com.zenronix.zxing_lib;

public final class R {
    public static final class array {
        public static final int country_codes = 2131361792;
    }

    public static final class color {
        public static final int contents_text = 2131165186;
        public static final int encode_view = 2131165187;
        public static final int help_button_view = 2131165188;
        public static final int help_view = 2131165189;
        public static final int possible_result_points = 2131165190;
        public static final int result_image_border = 2131165191;
        public static final int result_minor_text = 2131165192;
        public static final int result_points = 2131165193;
        public static final int result_text = 2131165194;
        public static final int result_view = 2131165195;
        public static final int sbc_header_text = 2131165196;
        public static final int sbc_header_view = 2131165197;
        public static final int sbc_layout_view = 2131165199;
        public static final int sbc_list_item = 2131165198;
        public static final int sbc_page_number_text = 2131165200;
        public static final int sbc_snippet_text = 2131165201;
        public static final int share_text = 2131165202;
        public static final int status_text = 2131165203;
        public static final int transparent = 2131165204;
        public static final int viewfinder_frame = 2131165205;
        public static final int viewfinder_laser = 2131165206;
        public static final int viewfinder_mask = 2131165207;
    }

    public static final class drawable {
        public static final int greybutton_normal = 2130837579;
        public static final int ic_launcher = 2130837583;
        public static final int redbutton_normal = 2130837687;
        public static final int scan_cancel = 2130837693;
        public static final int scan_cancel_btn_selector = 2130837694;
        public static final int scan_cancel_s = 2130837695;
        public static final int scan_frame = 2130837696;
        public static final int topbar = 2130837859;
    }

    public static final class id {
        public static final int auto_focus = 2131427331;
        public static final int cancel = 2131427366;
        public static final int contents_text_view = 2131427416;
        public static final int decode = 2131427332;
        public static final int decode_failed = 2131427333;
        public static final int decode_succeeded = 2131427334;
        public static final int encode_view = 2131427414;
        public static final int gridview = 2131427328;
        public static final int image_view = 2131427415;
        public static final int launch_product_query = 2131427335;
        public static final int preview_view = 2131427361;
        public static final int quit = 2131427336;
        public static final int restart_preview = 2131427337;
        public static final int resultText = 2131427363;
        public static final int return_scan_result = 2131427338;
        public static final int scanNumText = 2131427364;
        public static final int scrollview = 2131427330;
        public static final int search_book_contents_failed = 2131427339;
        public static final int search_book_contents_succeeded = 2131427340;
        public static final int status_view = 2131427367;
        public static final int submitBtn = 2131427365;
        public static final int viewfinder_view = 2131427362;
        public static final int webview = 2131427329;
    }

    public static final class layout {
        public static final int capture = 2130903043;
        public static final int encode = 2130903057;
    }

    public static final class raw {
        public static final int beep = 2131099648;
        public static final int diceplay = 2131099649;
        public static final int pull_start = 2131099650;
        public static final int roll = 2131099651;
        public static final int roll_end = 2131099652;
        public static final int roll_slow = 2131099653;
    }

    public static final class string {
        public static final int app_name = 2131230846;
        public static final int app_picker_name = 2131230728;
        public static final int bookmark_picker_name = 2131230729;
        public static final int button_add_calendar = 2131230730;
        public static final int button_add_contact = 2131230731;
        public static final int button_back = 2131230732;
        public static final int button_book_search = 2131230733;
        public static final int button_cancel = 2131230734;
        public static final int button_clipboard_empty = 2131230735;
        public static final int button_custom_product_search = 2131230736;
        public static final int button_dial = 2131230737;
        public static final int button_done = 2131230738;
        public static final int button_email = 2131230739;
        public static final int button_get_directions = 2131230740;
        public static final int button_google_shopper = 2131230741;
        public static final int button_mms = 2131230742;
        public static final int button_ok = 2131230743;
        public static final int button_open_browser = 2131230744;
        public static final int button_product_search = 2131230745;
        public static final int button_search_book_contents = 2131230746;
        public static final int button_share_app = 2131230747;
        public static final int button_share_bookmark = 2131230748;
        public static final int button_share_by_email = 2131230749;
        public static final int button_share_by_sms = 2131230750;
        public static final int button_share_clipboard = 2131230751;
        public static final int button_share_contact = 2131230752;
        public static final int button_show_map = 2131230753;
        public static final int button_sms = 2131230754;
        public static final int button_web_search = 2131230755;
        public static final int button_wifi = 2131230756;
        public static final int contents_contact = 2131230757;
        public static final int contents_email = 2131230758;
        public static final int contents_location = 2131230759;
        public static final int contents_phone = 2131230760;
        public static final int contents_sms = 2131230761;
        public static final int contents_text = 2131230762;
        public static final int history_clear_one_history_text = 2131230763;
        public static final int history_clear_text = 2131230764;
        public static final int history_email_title = 2131230765;
        public static final int history_empty = 2131230766;
        public static final int history_empty_detail = 2131230767;
        public static final int history_send = 2131230768;
        public static final int history_title = 2131230769;
        public static final int menu_about = 2131230770;
        public static final int menu_encode_mecard = 2131230771;
        public static final int menu_encode_vcard = 2131230772;
        public static final int menu_help = 2131230773;
        public static final int menu_history = 2131230774;
        public static final int menu_share = 2131230775;
        public static final int msg_about = 2131230776;
        public static final int msg_bulk_mode_scanned = 2131230777;
        public static final int msg_camera_framework_bug = 2131230778;
        public static final int msg_default_format = 2131230779;
        public static final int msg_default_meta = 2131230780;
        public static final int msg_default_mms_subject = 2131230781;
        public static final int msg_default_status = 2131230782;
        public static final int msg_default_time = 2131230783;
        public static final int msg_default_type = 2131230784;
        public static final int msg_encode_contents_failed = 2131230785;
        public static final int msg_google_books = 2131230786;
        public static final int msg_google_product = 2131230787;
        public static final int msg_google_shopper_missing = 2131230788;
        public static final int msg_install_google_shopper = 2131230789;
        public static final int msg_intent_failed = 2131230790;
        public static final int msg_redirect = 2131230791;
        public static final int msg_sbc_book_not_searchable = 2131230792;
        public static final int msg_sbc_failed = 2131230793;
        public static final int msg_sbc_no_page_returned = 2131230794;
        public static final int msg_sbc_page = 2131230795;
        public static final int msg_sbc_searching_book = 2131230796;
        public static final int msg_sbc_snippet_unavailable = 2131230797;
        public static final int msg_sbc_unknown_page = 2131230798;
        public static final int msg_share_explanation = 2131230799;
        public static final int msg_share_subject_line = 2131230800;
        public static final int msg_share_text = 2131230801;
        public static final int msg_sure = 2131230802;
        public static final int msg_unmount_usb = 2131230803;
        public static final int preferences_actions_title = 2131230804;
        public static final int preferences_bulk_mode_summary = 2131230805;
        public static final int preferences_bulk_mode_title = 2131230806;
        public static final int preferences_copy_to_clipboard_title = 2131230807;
        public static final int preferences_custom_product_search_summary = 2131230808;
        public static final int preferences_custom_product_search_title = 2131230809;
        public static final int preferences_decode_1D_title = 2131230810;
        public static final int preferences_decode_Data_Matrix_title = 2131230811;
        public static final int preferences_decode_QR_title = 2131230812;
        public static final int preferences_front_light_summary = 2131230813;
        public static final int preferences_front_light_title = 2131230814;
        public static final int preferences_general_title = 2131230815;
        public static final int preferences_name = 2131230816;
        public static final int preferences_play_beep_title = 2131230817;
        public static final int preferences_remember_duplicates_summary = 2131230818;
        public static final int preferences_remember_duplicates_title = 2131230819;
        public static final int preferences_result_title = 2131230820;
        public static final int preferences_reverse_image_summary = 2131230821;
        public static final int preferences_reverse_image_title = 2131230822;
        public static final int preferences_scanning_title = 2131230823;
        public static final int preferences_search_country = 2131230824;
        public static final int preferences_supplemental_summary = 2131230825;
        public static final int preferences_supplemental_title = 2131230826;
        public static final int preferences_vibrate_title = 2131230827;
        public static final int result_address_book = 2131230828;
        public static final int result_calendar = 2131230829;
        public static final int result_email_address = 2131230830;
        public static final int result_geo = 2131230831;
        public static final int result_isbn = 2131230832;
        public static final int result_product = 2131230833;
        public static final int result_sms = 2131230834;
        public static final int result_tel = 2131230835;
        public static final int result_text = 2131230836;
        public static final int result_uri = 2131230837;
        public static final int result_wifi = 2131230838;
        public static final int sbc_name = 2131230839;
        public static final int share_name = 2131230840;
        public static final int title_about = 2131230841;
        public static final int wifi_changing_network = 2131230842;
        public static final int wifi_ssid_label = 2131230843;
        public static final int wifi_type_label = 2131230844;
        public static final int zxing_url = 2131230845;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296257;
        public static final int AppTheme = 2131296258;
    }

    public static final class xml {
        public static final int preferences = 2131034112;
    }
}
