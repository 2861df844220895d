package com.alnolor;

public final class R {

    private R() {
    }

    public static final class color {
        public static int background_grey = 2131034143;
        public static int escea_orange = 2131034204;
        public static int escea_orange_disabled = 2131034205;
        public static int light_grey = 2131034210;
        public static int text_grey = 2131034856;
        public static int transparent = 2131034859;
        public static int white = 2131034860;

        private color() {
        }
    }

    public static final class dimen {
        public static int background_corner_radius = 2131099730;
        public static int background_padding_sides = 2131099731;
        public static int button_add_height = 2131099732;
        public static int button_addremove_width = 2131099733;
        public static int ic_clear_margin = 2131099806;
        public static int image_logo = 2131099807;
        public static int image_smart_heat = 2131099808;
        public static int row_height = 2131100422;
        public static int table_padding_sides = 2131100423;
        public static int table_padding_top = 2131100424;
        public static int text_height = 2131100425;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int fire_icon = 2131165318;
        public static int fire_scene = 2131165319;
        public static int help_bg = 2131165320;
        public static int highlight_orange = 2131165321;
        public static int ic_clear_24dp = 2131165329;
        public static int ic_launcher = 2131165333;
        public static int list_row = 2131165342;
        public static int logo_header_v2 = 2131165343;
        public static int main_button = 2131165355;
        public static int main_button_down_new = 2131165356;
        public static int main_button_up_new = 2131165357;
        public static int main_graphic_arrow_new = 2131165358;
        public static int plus = 2131165419;
        public static int right_arrow = 2131165420;
        public static int searching_bg = 2131165421;
        public static int settings = 2131165422;
        public static int settings_button = 2131165423;
        public static int smart_heat_logo = 2131165424;
        public static int table_bg = 2131165425;

        private drawable() {
        }
    }

    public static final class id {
        public static int add_local_fire = 2131230791;
        public static int app_version_text = 2131230801;
        public static int boost_mode_switch = 2131230815;
        public static int buttonLogin = 2131230821;
        public static int buttonLogout = 2131230822;
        public static int connected_txt = 2131230848;
        public static int container = 2131230850;
        public static int controlScreenRoot = 2131230855;
        public static int current_temp_txt = 2131230861;
        public static int desired_temp_txt = 2131230877;
        public static int editPassword = 2131230900;
        public static int editUsername = 2131230901;
        public static int enterDetials = 2131230909;
        public static int fire_arrow = 2131230918;
        public static int fire_boost_mode = 2131230919;
        public static int fire_flame_effect = 2131230920;
        public static int fire_name_edittxt = 2131230921;
        public static int fire_name_txt = 2131230922;
        public static int fire_on_off = 2131230923;
        public static int fire_paired_txt = 2131230924;
        public static int fire_pin_edittxt = 2131230925;
        public static int fire_row_layout = 2131230926;
        public static int fire_serial_txt = 2131230927;
        public static int fire_timer_one = 2131230928;
        public static int fire_timer_one_off_txt = 2131230929;
        public static int fire_timer_one_on_txt = 2131230930;
        public static int fire_timer_two = 2131230931;
        public static int fire_timer_two_off_txt = 2131230932;
        public static int fire_timer_two_on_txt = 2131230933;
        public static int flame_effect_switch = 2131230940;
        public static int found_fires_listview = 2131230944;
        public static int frameLayout1 = 2131230946;
        public static int frameLayout3 = 2131230947;
        public static int imageView = 2131230970;
        public static int imageView1 = 2131230971;
        public static int imageView2 = 2131230972;
        public static int linearLayout0 = 2131230991;
        public static int linearLayout3 = 2131230992;
        public static int no_fire_found_layout = 2131231067;
        public static int no_fires_txt = 2131231068;
        public static int on_off_switch = 2131231078;
        public static int recycler_view = 2131231102;
        public static int refreshingDialog = 2131231103;
        public static int refreshingDialogBox = 2131231104;
        public static int searching_fires_txt = 2131231146;
        public static int searching_layout = 2131231147;
        public static int searching_progress_bar = 2131231148;
        public static int send_btn = 2131231152;
        public static int smartHeatConnectBtn = 2131231163;
        public static int smartHeatConnectLayout = 2131231164;
        public static int smartHeatLogo = 2131231165;
        public static int tempCol1 = 2131231208;
        public static int tempCol3 = 2131231209;
        public static int tempControl = 2131231210;
        public static int temp_down_btn = 2131231211;
        public static int temp_up_btn = 2131231212;
        public static int textView1 = 2131231220;
        public static int textView2 = 2131231221;
        public static int textViewRefreshing = 2131231222;
        public static int timer_one_switch = 2131231233;
        public static int timer_two_switch = 2131231234;
        public static int try_again_btn = 2131231250;
        public static int username_layout = 2131231256;
        public static int username_txt = 2131231257;
        public static int wifiDialog = 2131231268;
        public static int wifiDialogBox = 2131231269;

        private id() {
        }
    }

    public static final class layout {
        public static int app_settings_screen = 2131427356;
        public static int fire_row_view = 2131427373;
        public static int local_control_screen = 2131427374;
        public static int local_fire_details = 2131427375;
        public static int local_fire_list_view = 2131427376;
        public static int local_fires_screen = 2131427377;
        public static int paired_fires_screen = 2131427435;
        public static int remote_control_screen = 2131427436;
        public static int remote_login_screen = 2131427437;

        private layout() {
        }
    }

    public static final class menu {
        public static int add_fire_menu = 2131558400;
        public static int main_menu = 2131558401;

        private menu() {
        }
    }

    public static final class string {
        public static int add_button = 2131689499;
        public static int add_fire = 2131689500;
        public static int app_details = 2131689502;
        public static int app_name = 2131689503;
        public static int app_settings = 2131689504;
        public static int checking_network_connection = 2131689522;
        public static int connect_account = 2131689524;
        public static int enter_the_desired_fireplace_name = 2131689525;
        public static int enter_the_fireplace_access_code = 2131689526;
        public static int fire_current_temp = 2131689532;
        public static int fire_desired_temp = 2131689533;
        public static int fire_fan_boost_mode = 2131689534;
        public static int fire_flame_effect = 2131689535;
        public static int fire_remote_send = 2131689536;
        public static int fire_status = 2131689537;
        public static int fire_temp_empty = 2131689538;
        public static int fire_timer_empty = 2131689539;
        public static int fire_timer_off = 2131689540;
        public static int fire_timer_on = 2131689541;
        public static int fire_timer_one = 2131689542;
        public static int fire_timer_two = 2131689543;
        public static int help = 2131689544;
        public static int help_accesscode = 2131689545;
        public static int help_remote_login = 2131689546;
        public static int list_fires = 2131689550;
        public static int logging_in = 2131689551;
        public static int login = 2131689552;
        public static int logout = 2131689553;
        public static int name = 2131689653;
        public static int no_fires_accesscode = 2131689654;
        public static int no_reply_control = 2131689655;
        public static int none = 2131689656;
        public static int null_ = 2131689657;
        public static int password = 2131689658;
        public static int pin = 2131689664;
        public static int refreshing = 2131689665;
        public static int remote_login = 2131689666;
        public static int searching_for_fireplaces = 2131689669;
        public static int serial = 2131689672;
        public static int smartheat_remote = 2131689675;
        public static int sorry_we_couldn_t_find_any_new_fires = 2131689676;
        public static int try_again = 2131689678;
        public static int username = 2131689679;
        public static int version = 2131689680;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755017;
        public static int AppTheme_Widget_ActionButton = 2131755018;
        public static int MyApp_ActionBarTheme = 2131755314;
        public static int editText = 2131756112;
        public static int esceaTheme = 2131756113;
        public static int remoteFireCellStyle = 2131756114;
        public static int rootView = 2131756115;
        public static int rowStyle = 2131756116;
        public static int settingInfoStyle = 2131756117;
        public static int settingText = 2131756118;
        public static int tableHeader = 2131756119;
        public static int tableStyle = 2131756120;
        public static int textStyle = 2131756121;

        private style() {
        }
    }
}
