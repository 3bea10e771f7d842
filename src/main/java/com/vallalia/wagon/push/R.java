package com.vallalia.wagon.push;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020062;
        public static final int demo=0x7f02005c;
        public static final int push=0x7f020065;
    }
    public static final class id {
        public static final int btn_service = 0x7f0a0092;
        public static final int btn_clear = 0x7f0a0091;
        public static final int btn_send_msg = 0x7f0a0090;
        public static final int btn_psmsg = 0x7f0a008d;
        public static final int btn_pmsg = 0x7f0a008c;
        public static final int tvloglabel = 0x7f0a008e;
        public static final int tvlog = 0x7f0a008f;
        public static final int tvclientid = 0x7f0a008b;
        public static final int tvappid = 0x7f0a008a;
        public static final int tvmastersecret = 0x7f0a0089;
        public static final int tvappsecret = 0x7f0a0088;
        public static final int tvappkey = 0x7f0a0087;
        public static final int durationText = 0x7f0a00b8;
        public static final int beginText = 0x7f0a00b7;
        public static final int down_click_linearLayout = 0x7f0a005f;
        public static final int close = 0x7f0a0080;
        public static final int maybe = 0x7f0a0066;
        public static final int maybe_list = 0x7f0a0067;
        public static final int m_background = 0x7f0a0050;
        public static final int app_name_title = 0x7f0a0051;
        public static final int click_upload = 0x7f0a0059;
        public static final int upload_status = 0x7f0a005a;
        public static final int update_msg2 = 0x7f0a005e;
        public static final int update_msg1 = 0x7f0a005d;
        public static final int update_msg = 0x7f0a005c;
        public static final int click_down = 0x7f0a0064;
        public static final int click_down_img = 0x7f0a0065;
        public static final int other_operation = 0x7f0a0060;
        public static final int update = 0x7f0a005b;
        public static final int notification_background = 0x7f0a009a;
        public static final int notification_title = 0x7f0a009d;
        public static final int notification_icon = 0x7f0a009c;
        public static final int notification_layout = 0x7f0a009b;
        public static final int notification_version = 0x7f0a00a4;
        public static final int notification_diffsize = 0x7f0a00a7;
        public static final int notification_fullsize = 0x7f0a00a6;
        public static final int notification_name = 0x7f0a009e;
        public static final int notification_right_under_left = 0x7f0a00a5;
        public static final int notification_right_top_left = 0x7f0a00a3;
        public static final int update_notification_progressbar = 0x7f0a00a0;
        public static final int update_notification_progressblock = 0x7f0a009f;
        public static final int notification_right_left = 0x7f0a00a2;
        public static final int notification_right = 0x7f0a00a1;
        public static final int rec_install4 = 0x7f0a007c;
        public static final int rec_install3 = 0x7f0a0076;
        public static final int rec_install2 = 0x7f0a0070;
        public static final int rec_install1 = 0x7f0a006a;
        public static final int status4 = 0x7f0a007e;
        public static final int status3 = 0x7f0a0078;
        public static final int status2 = 0x7f0a0072;
        public static final int status1 = 0x7f0a006c;
        public static final int recommend4 = 0x7f0a007f;
        public static final int recommend3 = 0x7f0a0079;
        public static final int recommend2 = 0x7f0a0073;
        public static final int recommend1 = 0x7f0a006d;
        public static final int recommend_pro4 = 0x7f0a007d;
        public static final int recommend_pro3 = 0x7f0a0077;
        public static final int recommend_pro2 = 0x7f0a0071;
        public static final int recommend_pro1 = 0x7f0a006b;
        public static final int recommend_logo4 = 0x7f0a007b;
        public static final int recommend_logo3 = 0x7f0a0075;
        public static final int recommend_logo2 = 0x7f0a006f;
        public static final int recommend_logo1 = 0x7f0a0069;
        public static final int recommend_lin4 = 0x7f0a007a;
        public static final int recommend_lin3 = 0x7f0a0074;
        public static final int recommend_lin2 = 0x7f0a006e;
        public static final int recommend_lin1 = 0x7f0a0068;
        public static final int wifi_download = 0x7f0a0062;
        public static final int manage_app = 0x7f0a0061;
        public static final int notification_update_text = 0x7f0a00a9;
        public static final int notification_update_icon = 0x7f0a00a8;
        public static final int download_layout = 0x7f0a00aa;
        public static final int next_time = 0x7f0a0063;
        public static final int status = 0x7f0a00ab;
        public static final int status_txt = 0x7f0a00ad;
        public static final int status_img = 0x7f0a00ac;
        public static final int setup_app_version = 0x7f0a00b3;
        public static final int setup_app_name = 0x7f0a00b2;
        public static final int setup_layout = 0x7f0a00b1;
        public static final int setup_icon = 0x7f0a00b5;
        public static final int setup_text = 0x7f0a00b6;
        public static final int download_app_version = 0x7f0a00af;
        public static final int download_app_name = 0x7f0a00ae;
        public static final int downlaod_progress_horizontal = 0x7f0a00b0;
        public static final int setup_message = 0x7f0a00b4;
        public static final int app_need_size = 0x7f0a0057;
        public static final int app_size = 0x7f0a0056;
        public static final int app_progress = 0x7f0a0058;
        public static final int app_logo = 0x7f0a0052;
        public static final int app_logo_province = 0x7f0a0053;
        public static final int app_name = 0x7f0a0054;
        public static final int app_version = 0x7f0a0055;


    }
    public static final class layout {
        public static final int increment_popup_dialog = 0x7f03001f;
        public static final int notification_inc = 0x7f030025;
         public static final int main = 0x7f030022;
        public static final int notification = 0x7f030024;
        public static final int silent_setting = 0x7f030026;
        public static final int themes = 0x7f030028;
    }
    public static final class string {
        public static final int set_heartbeat=0x7f0c005a;
        public static final int psmsg=0x7f0c0057;
        public static final int pmsg=0x7f0c0052;
        public static final int no_clientid=0x7f0c0050;
        public static final int hello=0x7f0c0040;
        public static final int send_msg=0x7f0c0059;
        public static final int clear=0x7f0c001e;
        public static final int bindcell=0x7f0c001d;
        public static final int up = 0x7f0c0064;
        public static final int end = 0x7f0c003e;
        public static final int duration = 0x7f0c003c;
        public static final int down = 0x7f0c0036;
        public static final int begin = 0x7f0c001c;
        public static final int app_name = 0x7f0c001b;
        public static final int start = 0x7f0c005c;
        public static final int stop = 0x7f0c005d;
        public static final int enablelog = 0x7f0c003d;
    }
}
