package com.solravik.vgame.gp.global.resources;

public final class R {

	private R() {}

    public static final class integer {

        private integer() {}

        public static final int lilith_sdk_report_trac = 2131361803;
	}

    public static final class drawable {

        private drawable() {}

        public static final int abc_ic_menu_cut_mtrl_alphatemp = 2131230754;
    }
    public static final class string {

        private string() {}

        public static final int app_name = 2131755036;
        public static final int cbt_tag_name = 2131755040;
        public static final int default_notification_channel_id = 2131755087;
        public static final int default_notification_channel_name = 2131755088;
        public static final int default_web_client_id = 2131755089;
        public static final int fb_login_protocol_scheme = 2131755094;
        public static final int fcm_message = 2131755096;
        public static final int firebase_database_url = 2131755097;
        public static final int gcm_defaultSenderId = 2131755099;
        public static final int google_api_key = 2131755100;
        public static final int google_app_id = 2131755101;
        public static final int google_crash_reporting_api_key = 2131755102;
        public static final int google_storage_bucket = 2131755103;
        public static final int lilith_sdk_adjust_app_secrets = 2131755176;
        public static final int lilith_sdk_adjust_app_token = 2131755177;
        public static final int lilith_sdk_adwords_conversion_id = 2131755178;
        public static final int lilith_sdk_adwords_install_label = 2131755179;
        public static final int lilith_sdk_adwords_launch_label = 2131755180;
        public static final int lilith_sdk_adwords_purchase_label = 2131755181;
        public static final int lilith_sdk_app_id = 2131755182;
        public static final int lilith_sdk_apps_flyer_token = 2131755183;
        public static final int lilith_sdk_daike_email_addr = 2131755187;
        public static final int lilith_sdk_facebook_app_id = 2131755205;
        public static final int lilith_sdk_facebook_app_invite_url = 2131755206;
        public static final int lilith_sdk_game_id = 2131755213;
        public static final int lilith_sdk_gdt_app_id = 2131755214;
        public static final int lilith_sdk_gdt_app_secret = 2131755215;
        public static final int lilith_sdk_google_play_game_id = 2131755219;
        public static final int lilith_sdk_google_server_client_id = 2131755220;
        public static final int lilith_sdk_kuaishou_app_id = 2131755239;
        public static final int lilith_sdk_kuaishou_name = 2131755240;
        public static final int lilith_sdk_payssion_api_key = 2131755336;
        public static final int lilith_sdk_playphone_secret_key = 2131755344;
        public static final int lilith_sdk_qq_app_id = 2131755348;
        public static final int lilith_sdk_report_adjust_activation = 2131755351;
        public static final int lilith_sdk_talking_data_app_id = 2131755383;
        public static final int lilith_sdk_toutiao_app_id = 2131755385;
        public static final int lilith_sdk_wechat_app_id = 2131755393;
        public static final int lilith_sdk_weibo_app_key = 2131755394;
        public static final int lilith_sdk_weibo_redirect_url = 2131755395;
        public static final int log_token = 2131755401;
        public static final int msg_subscribe_failed = 2131755422;
        public static final int msg_subscribed = 2131755423;
        public static final int msg_token_fmt = 2131755424;
        public static final int project_id = 2131755473;
        public static final int quickstart_message = 2131755474;
        public static final int subscribe_to_weather = 2131755479;
		

    }

    public static final class xml {
		private xml() {
		}

		public static final int network_security_config = 2131951617;
	}

    public static final class bool {

        private bool() {}

        public static final int lilith_sdk_daike_email_enable = 2131034116;
        public static final int lilith_sdk_is_debug = 2131034117;
        public static final int lilith_sdk_is_foreign = 2131034118;
        public static final int lilith_sdk_is_psp_far_light = 2131034119;
        public static final int lilith_sdk_show_lilith = 2131034120;
        public static final int lilith_sdk_switcher_login_auto = 2131034121;
        public static final int lilith_sdk_switcher_login_fb = 2131034122;
        public static final int lilith_sdk_switcher_login_google = 2131034123;
        public static final int lilith_sdk_switcher_login_google_plus = 2131034124;
        public static final int lilith_sdk_switcher_login_lilith = 2131034125;
        public static final int lilith_sdk_switcher_login_mobile = 2131034126;
        public static final int lilith_sdk_switcher_login_qq = 2131034127;
        public static final int lilith_sdk_switcher_login_quick = 2131034128;
        public static final int lilith_sdk_switcher_login_wechat = 2131034129;
        public static final int lilith_sdk_switcher_pay_ali = 2131034130;
        public static final int lilith_sdk_switcher_pay_google = 2131034131;
        public static final int lilith_sdk_switcher_pay_my_card = 2131034132;
        public static final int lilith_sdk_switcher_pay_play_phone = 2131034133;
        public static final int lilith_sdk_switcher_pay_samsung = 2131034134;
        public static final int lilith_sdk_switcher_pay_union = 2131034135;
        public static final int lilith_sdk_switcher_pay_wechat = 2131034136;
	}

}
