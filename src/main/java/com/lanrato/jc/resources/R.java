package com.lanrato.jc.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 2131623936;
    }

    public static final class style {
        private style() {
        }

        public static final int upsdkDlDialog = 2131493251;
    }

    public static final class string {
        private string() {
        }

        public static final int connect_server_fail_prompt_toast = 2131427482;
        public static final int default_web_client_id = 2131427509;
        public static final int firebase_database_url = 2131427513;
        public static final int gcm_defaultSenderId = 2131427515;
        public static final int getting_message_fail_prompt_toast = 2131427516;
        public static final int google_api_key = 2131427517;
        public static final int google_app_id = 2131427518;
        public static final int google_crash_reporting_api_key = 2131427519;
        public static final int google_storage_bucket = 2131427521;
        public static final int hms_abort = 2131427522;
        public static final int hms_abort_message = 2131427523;
        public static final int hms_bindfaildlg_message = 2131427524;
        public static final int hms_bindfaildlg_title = 2131427525;
        public static final int hms_cancel = 2131427526;
        public static final int hms_check_failure = 2131427527;
        public static final int hms_check_no_update = 2131427528;
        public static final int hms_checking = 2131427529;
        public static final int hms_confirm = 2131427530;
        public static final int hms_download_failure = 2131427531;
        public static final int hms_download_no_space = 2131427532;
        public static final int hms_download_retry = 2131427533;
        public static final int hms_downloading = 2131427534;
        public static final int hms_downloading_loading = 2131427535;
        public static final int hms_downloading_new = 2131427536;
        public static final int hms_gamebox_name = 2131427537;
        public static final int hms_install = 2131427538;
        public static final int hms_install_message = 2131427539;
        public static final int hms_retry = 2131427540;
        public static final int hms_update = 2131427541;
        public static final int hms_update_message = 2131427542;
        public static final int hms_update_message_new = 2131427543;
        public static final int hms_update_title = 2131427544;
        public static final int no_available_network_prompt_toast = 2131427574;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131427644;
        public static final int third_app_dl_install_failed = 2131427645;
        public static final int third_app_dl_sure_cancel_download = 2131427646;
        public static final int upsdk_app_dl_installing = 2131427648;
        public static final int upsdk_app_download_info_new = 2131427649;
        public static final int upsdk_app_size = 2131427650;
        public static final int upsdk_app_version = 2131427651;
        public static final int upsdk_cancel = 2131427652;
        public static final int upsdk_checking_update_prompt = 2131427653;
        public static final int upsdk_choice_update = 2131427654;
        public static final int upsdk_detail = 2131427655;
        public static final int upsdk_install = 2131427656;
        public static final int upsdk_ota_app_name = 2131427657;
        public static final int upsdk_ota_cancel = 2131427658;
        public static final int upsdk_ota_force_cancel_new = 2131427659;
        public static final int upsdk_ota_notify_updatebtn = 2131427660;
        public static final int upsdk_ota_title = 2131427661;
        public static final int upsdk_update_check_no_new_version = 2131427662;
        public static final int upsdk_updating = 2131427663;
    }

    public static final class raw {
        private raw() {
        }

        public static final int keep = 2131361792;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_splash = 2131296282;
        public static final int getui_notification = 2131296296;
        public static final int hms_download_progress = 2131296300;
        public static final int layout_keyboard = 2131296314;
        public static final int push_expandable_big_image_notification = 2131296328;
        public static final int push_expandable_big_text_notification = 2131296329;
        public static final int push_pure_pic_notification = 2131296330;
        public static final int upsdk_app_dl_progress_dialog = 2131296349;
        public static final int upsdk_ota_update_view = 2131296350;
    }

    public static final class id {
        private id() {
        }

        public static final int action = 2131165190;
        public static final int appsize_textview = 2131165215;
        public static final int biaoqin = 2131165220;
        public static final int cancel_imageview = 2131165245;
        public static final int content_layout = 2131165263;
        public static final int content_textview = 2131165264;
        public static final int divider = 2131165279;
        public static final int download_info_progress = 2131165280;
        public static final int editText = 2131165281;
        public static final int getui_big_bigtext_defaultView = 2131165298;
        public static final int getui_big_bigview_defaultView = 2131165299;
        public static final int getui_big_defaultView = 2131165300;
        public static final int getui_big_default_Content = 2131165301;
        public static final int getui_big_imageView_headsup = 2131165302;
        public static final int getui_big_imageView_headsup2 = 2131165303;
        public static final int getui_big_notification = 2131165304;
        public static final int getui_big_notification_content = 2131165305;
        public static final int getui_big_notification_date = 2131165306;
        public static final int getui_big_notification_icon = 2131165307;
        public static final int getui_big_notification_icon2 = 2131165308;
        public static final int getui_big_notification_title = 2131165309;
        public static final int getui_big_notification_title_center = 2131165310;
        public static final int getui_big_text_headsup = 2131165311;
        public static final int getui_bigview_banner = 2131165312;
        public static final int getui_bigview_expanded = 2131165313;
        public static final int getui_headsup_banner = 2131165314;
        public static final int getui_icon_headsup = 2131165315;
        public static final int getui_message_headsup = 2131165316;
        public static final int getui_notification_L = 2131165317;
        public static final int getui_notification_L_context = 2131165318;
        public static final int getui_notification_L_icon = 2131165319;
        public static final int getui_notification_L_line1 = 2131165320;
        public static final int getui_notification_L_line2 = 2131165321;
        public static final int getui_notification_L_line3 = 2131165322;
        public static final int getui_notification_L_right_icon = 2131165323;
        public static final int getui_notification_L_time = 2131165324;
        public static final int getui_notification__style2_title = 2131165325;
        public static final int getui_notification_bg = 2131165326;
        public static final int getui_notification_date = 2131165327;
        public static final int getui_notification_download_L = 2131165328;
        public static final int getui_notification_download_content = 2131165329;
        public static final int getui_notification_download_content_L = 2131165330;
        public static final int getui_notification_download_info_L = 2131165331;
        public static final int getui_notification_download_progressBar_L = 2131165332;
        public static final int getui_notification_download_progressbar = 2131165333;
        public static final int getui_notification_download_title_L = 2131165334;
        public static final int getui_notification_headsup = 2131165335;
        public static final int getui_notification_icon = 2131165336;
        public static final int getui_notification_icon2 = 2131165337;
        public static final int getui_notification_l_layout = 2131165338;
        public static final int getui_notification_style1 = 2131165339;
        public static final int getui_notification_style1_content = 2131165340;
        public static final int getui_notification_style1_title = 2131165341;
        public static final int getui_notification_style2 = 2131165342;
        public static final int getui_notification_style3 = 2131165343;
        public static final int getui_notification_style3_content = 2131165344;
        public static final int getui_notification_style4 = 2131165345;
        public static final int getui_notification_title_L = 2131165346;
        public static final int getui_root_view = 2131165347;
        public static final int getui_time_headsup = 2131165348;
        public static final int getui_title_headsup = 2131165349;
        public static final int hms_message_text = 2131165353;
        public static final int hms_progress_bar = 2131165354;
        public static final int hms_progress_text = 2131165355;
        public static final int imageView1 = 2131165364;
        public static final int name_layout = 2131165415;
        public static final int name_textview = 2131165416;
        public static final int push_big_bigtext_defaultView = 2131165435;
        public static final int push_big_bigview_defaultView = 2131165436;
        public static final int push_big_defaultView = 2131165437;
        public static final int push_big_notification = 2131165438;
        public static final int push_big_notification_content = 2131165439;
        public static final int push_big_notification_date = 2131165440;
        public static final int push_big_notification_icon = 2131165441;
        public static final int push_big_notification_icon2 = 2131165442;
        public static final int push_big_notification_title = 2131165443;
        public static final int push_big_pic_default_Content = 2131165444;
        public static final int push_big_text_notification_area = 2131165445;
        public static final int push_pure_bigview_banner = 2131165446;
        public static final int push_pure_bigview_expanded = 2131165447;
        public static final int send = 2131165511;
        public static final int size_layout = 2131165516;
        public static final int third_app_dl_progress_text = 2131165533;
        public static final int third_app_dl_progressbar = 2131165534;
        public static final int third_app_warn_text = 2131165535;
        public static final int version_layout = 2131165574;
        public static final int version_textview = 2131165575;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int androidsplash = 2131099731;
        public static final int biaoqin = 2131099735;
        public static final int mz_push_notification_small_icon = 2131099921;
        public static final int pic_shurukuang = 2131099934;
        public static final int pic_shurukuangditu = 2131099935;
        public static final int push = 2131099936;
        public static final int push_small = 2131099937;
        public static final int sendbtn = 2131099955;
        public static final int sendbtn1 = 2131099956;
        public static final int upsdk_btn_emphasis_normal_layer = 2131099964;
        public static final int upsdk_cancel_normal = 2131099965;
        public static final int upsdk_cancel_pressed = 2131099966;
        public static final int upsdk_third_download_bg = 2131099967;
        public static final int upsdk_update_all_button = 2131099968;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int upsdk_dialog_content_size = 2131034426;
        public static final int upsdk_dialog_subtitle_size = 2131034427;
    }

    public static final class color {
        private color() {
        }

        public static final int upsdk_black = 2130968784;
        public static final int upsdk_blue_text_007dff = 2130968785;
        public static final int upsdk_category_button_select_pressed = 2130968786;
        public static final int upsdk_category_button_select_stroke = 2130968787;
        public static final int upsdk_white = 2130968788;
    }
}
