package com.telmelix.imok;

public final class R {

    public static final class color {
        public static int splash_background = 2131034896;

        private color() {
        }
    }

    public static final class drawable {
        public static int card_back = 2131165329;
        public static int carnival_perfect_month = 2131165330;
        public static int carnival_streak_2 = 2131165331;
        public static int carnival_streak_3 = 2131165332;
        public static int carnival_streak_7 = 2131165333;
        public static int carnival_top_90 = 2131165334;
        public static int imok_button = 2131165384;
        public static int imok_button_static = 2131165385;
        public static int imok_logo = 2131165386;
        public static int military_perfect_month = 2131165408;
        public static int military_streak_2 = 2131165409;
        public static int military_streak_3 = 2131165410;
        public static int military_streak_7 = 2131165411;
        public static int military_top_90 = 2131165412;
        public static int nature_perfect_month = 2131165450;
        public static int nature_streak_2 = 2131165451;
        public static int nature_streak_3 = 2131165452;
        public static int nature_streak_7 = 2131165453;
        public static int nature_top_90 = 2131165454;
        public static int splash_icon = 2131165473;
        public static int vegas_perfect_month = 2131165629;
        public static int vegas_streak_2 = 2131165630;
        public static int vegas_streak_3 = 2131165631;
        public static int vegas_streak_7 = 2131165632;
        public static int vegas_top_90 = 2131165633;

        private drawable() {
        }
    }

    public static final class string {
        public static int add = 2131755035;
        public static int add_trusted_location = 2131755036;
        public static int alerting_contacts = 2131755037;
        public static int app_name = 2131755039;
        public static int app_responded = 2131755040;
        public static int app_responded_suffix = 2131755041;
        public static int apple_watch_header = 2131755043;
        public static int ask_them_to_connect = 2131755044;
        public static int at_intervals = 2131755045;
        public static int back = 2131755046;
        public static int badge_sounds = 2131755047;
        public static int badges = 2131755048;
        public static int badges_header = 2131755049;
        public static int bpm = 2131755060;
        public static int cancel = 2131755068;
        public static int checked_in_at = 2131755072;
        public static int checkin_schedule = 2131755073;
        public static int checkin_time = 2131755074;
        public static int church_name = 2131755075;
        public static int close = 2131755077;
        public static int code_placeholder = 2131755080;
        public static int comparison_baseline = 2131755100;
        public static int confidence = 2131755101;
        public static int confidence_privacy_text = 2131755102;
        public static int confidence_score = 2131755103;
        public static int connect = 2131755104;
        public static int connected = 2131755105;
        public static int connected_appears_after = 2131755106;
        public static int connected_default_name = 2131755107;
        public static int connected_kingdomconnect = 2131755108;
        public static int connected_with = 2131755109;
        public static int daily_set_time = 2131755111;
        public static int delete = 2131755145;
        public static int delete_confirm = 2131755146;
        public static int delete_contact = 2131755147;
        public static int delete_description = 2131755148;
        public static int disabled_contacts_warning = 2131755150;
        public static int email = 2131755152;
        public static int email_address = 2131755153;
        public static int enter_loved_one_number = 2131755154;
        public static int enter_your_name = 2131755155;
        public static int gcm_defaultSenderId = 2131755166;
        public static int google_api_key = 2131755167;
        public static int google_app_id = 2131755168;
        public static int google_crash_reporting_api_key = 2131755169;
        public static int google_storage_bucket = 2131755170;
        public static int grace_period = 2131755172;
        public static int heart_rate_monitoring = 2131755173;
        public static int high_threshold = 2131755175;
        public static int history = 2131755176;
        public static int last = 2131755181;
        public static int last_manual_checkin = 2131755182;
        public static int last_manual_checkin_prefix = 2131755183;
        public static int link_code = 2131755184;
        public static int link_up_with_loved_one = 2131755185;
        public static int linked = 2131755186;
        public static int location_in_alerts = 2131755187;
        public static int location_label = 2131755188;
        public static int loved_ones = 2131755189;
        public static int low_threshold = 2131755190;
        public static int moment = 2131755230;
        public static int name = 2131755293;
        public static int name_location = 2131755294;
        public static int next = 2131755296;
        public static int no_activity_yet = 2131755297;
        public static int no_contact_selected = 2131755298;
        public static int no_linked_loved_ones = 2131755299;
        public static int not_confirmation_of_safety = 2131755300;
        public static int not_confirmation_safety = 2131755301;
        public static int notified_if_help = 2131755303;
        public static int obtaining_code = 2131755304;
        public static int one_hour = 2131755307;
        public static int phone_number = 2131755313;
        public static int pick_badge_theme = 2131755314;
        public static int priority = 2131755315;
        public static int privacy_first = 2131755316;
        public static int project_id = 2131755317;
        public static int radius_meters = 2131755318;
        public static int recording_sends_auto = 2131755321;
        public static int safety_header = 2131755322;
        public static int score_saved = 2131755323;
        public static int send_checkin = 2131755330;
        public static int send_loved_one_link = 2131755331;
        public static int sending = 2131755332;
        public static int sent = 2131755333;
        public static int settings = 2131755334;
        public static int setup_checkin = 2131755335;
        public static int share_location_emergency = 2131755336;
        public static int skip = 2131755339;
        public static int start_using_imok = 2131755341;
        public static int starting_camera = 2131755342;
        public static int status = 2131755343;
        public static int tap_let_know = 2131755675;
        public static int tap_to_retry = 2131755676;
        public static int tell_loved_one_number = 2131755677;
        public static int time_to_check_in = 2131755691;
        public static int unlink_and_delete = 2131755694;
        public static int unlink_and_delete_confirm = 2131755695;
        public static int unlink_delete_description = 2131755696;
        public static int video_10s = 2131755697;
        public static int video_label = 2131755698;
        public static int voice_30s = 2131755699;
        public static int voice_label = 2131755700;
        public static int waiting_for_loved_one = 2131755701;
        public static int welcome_description = 2131755703;
        public static int wellness_check = 2131755704;
        public static int wellness_disallowed = 2131755705;
        public static int wellness_disallowed_suffix = 2131755706;
        public static int wellness_report = 2131755707;
        public static int wellness_unreachable = 2131755708;
        public static int wellness_unreachable_suffix = 2131755709;
        public static int what_is_your_name = 2131755710;
        public static int your_email = 2131755711;
        public static int your_name = 2131755712;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_Splash = 2131820556;

        private style() {
        }
    }

    private R() {
    }
}
