package com.lordanor.leaperkim;

public final class R {

    public static final class anim {
        public static final int alpha = 2130771980;
        public static final int pop_out = 2130772001;
        public static final int rotate = 2130772002;

        private anim() {
        }
    }

    public static final class array {
        public static final int ride_mode = 2130903040;
        public static final int supported_languages = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static final int bg_radio_text_color = 2131099681;
        public static final int black = 2131099682;
        public static final int blue = 2131099683;
        public static final int color33 = 2131099697;
        public static final int green = 2131099744;
        public static final int green_light = 2131099745;
        public static final int purple_200 = 2131100231;
        public static final int purple_500 = 2131100232;
        public static final int purple_700 = 2131100233;
        public static final int red = 2131100235;
        public static final int t8 = 2131100248;
        public static final int teal_200 = 2131100249;
        public static final int teal_700 = 2131100250;
        public static final int white = 2131100256;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_blue_round_selector = 2131230808;
        public static final int bg_btn = 2131230809;
        public static final int bg_circle_blue = 2131230810;
        public static final int bg_circle_grey = 2131230811;
        public static final int bg_circle_red = 2131230812;
        public static final int bg_circle_yellow = 2131230813;
        public static final int bg_color_blue = 2131230814;
        public static final int bg_color_rigth = 2131230815;
        public static final int bg_hor_lin = 2131230816;
        public static final int bg_mode_hard = 2131230817;
        public static final int bg_mode_hard_pressed = 2131230818;
        public static final int bg_mode_hard_selector = 2131230819;
        public static final int bg_mode_low_normal = 2131230820;
        public static final int bg_mode_low_pressed = 2131230821;
        public static final int bg_mode_low_selector = 2131230822;
        public static final int bg_mode_middle = 2131230823;
        public static final int bg_mode_middle_pressed = 2131230824;
        public static final int bg_mode_middle_selector = 2131230825;
        public static final int bg_open_bluetooth = 2131230826;
        public static final int bg_radio_right_selector = 2131230827;
        public static final int bg_radio_selector = 2131230828;
        public static final int bg_round_33 = 2131230829;
        public static final int bg_round_black = 2131230830;
        public static final int bg_round_black_pressed = 2131230831;
        public static final int bg_round_black_selector = 2131230832;
        public static final int bg_round_blue = 2131230833;
        public static final int bg_round_dark_blue = 2131230834;
        public static final int bg_round_grey = 2131230835;
        public static final int bg_round_index = 2131230836;
        public static final int bg_round_light_yellow = 2131230837;
        public static final int bg_round_light_yellow_pressed = 2131230838;
        public static final int bg_round_light_yellow_selector = 2131230839;
        public static final int bg_round_pink = 2131230840;
        public static final int bg_round_pink_pressed = 2131230841;
        public static final int bg_round_pink_selector = 2131230842;
        public static final int bg_round_white = 2131230843;
        public static final int bg_seekbar = 2131230844;
        public static final int bg_splash0 = 2131230845;
        public static final int bg_transparent = 2131230846;
        public static final int bg_val_line = 2131230847;
        public static final int bg_view_dot_black = 2131230848;
        public static final int bg_view_dot_grey = 2131230849;
        public static final int ic_launcher_background = 2131230867;
        public static final int ic_launcher_foreground = 2131230868;
        public static final int img_abrams = 2131230877;
        public static final int img_patton = 2131230878;
        public static final int img_patton2 = 2131230879;
        public static final int img_pose = 2131230880;
        public static final int img_sherman = 2131230881;
        public static final int img_sherman_max = 2131230882;
        public static final int img_sherman_s = 2131230883;
        public static final int m_euc_320_240_1 = 2131230892;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action1 = 2131296304;
        public static final int action2 = 2131296305;
        public static final int bottom_divider = 2131296352;
        public static final int content = 2131296389;
        public static final int content_layout = 2131296391;
        public static final int content_wrap = 2131296392;
        public static final int diver = 2131296422;
        public static final int et_file_name = 2131296446;
        public static final int fragment_bluetooth = 2131296464;
        public static final int frame1 = 2131296466;
        public static final int frame2 = 2131296467;
        public static final int full_button = 2131296469;
        public static final int icon_title = 2131296488;
        public static final int img_angle_status = 2131296493;
        public static final int img_auto_conn_loading = 2131296494;
        public static final int img_back = 2131296495;
        public static final int img_bluetooth = 2131296496;
        public static final int img_car_type = 2131296497;
        public static final int img_clear_short_meter = 2131296498;
        public static final int img_close_in_10s = 2131296499;
        public static final int img_connecting = 2131296500;
        public static final int img_en_select = 2131296501;
        public static final int img_end = 2131296502;
        public static final int img_horn = 2131296503;
        public static final int img_km_select = 2131296504;
        public static final int img_light = 2131296505;
        public static final int img_loading = 2131296506;
        public static final int img_lock = 2131296507;
        public static final int img_logo = 2131296508;
        public static final int img_mi_select = 2131296509;
        public static final int img_ride = 2131296510;
        public static final int img_rssi = 2131296511;
        public static final int img_setting = 2131296512;
        public static final int img_start = 2131296513;
        public static final int img_upload = 2131296514;
        public static final int img_zh_select = 2131296515;
        public static final int layout_auto_connect = 2131296527;
        public static final int layout_battery = 2131296528;
        public static final int layout_brake_overpressure_alarm = 2131296529;
        public static final int layout_car_control = 2131296530;
        public static final int layout_car_info = 2131296531;
        public static final int layout_chareg_max_power = 2131296532;
        public static final int layout_check_upgrade = 2131296533;
        public static final int layout_clear_bluetooth = 2131296534;
        public static final int layout_close_in_10s = 2131296535;
        public static final int layout_current = 2131296536;
        public static final int layout_en = 2131296537;
        public static final int layout_gro = 2131296538;
        public static final int layout_gyrocrope_setting = 2131296539;
        public static final int layout_high_speed_setting = 2131296540;
        public static final int layout_horn = 2131296541;
        public static final int layout_key_click_cound_setting = 2131296542;
        public static final int layout_km = 2131296543;
        public static final int layout_language = 2131296544;
        public static final int layout_light = 2131296545;
        public static final int layout_limit_speed = 2131296546;
        public static final int layout_loading = 2131296547;
        public static final int layout_lock_car = 2131296548;
        public static final int layout_log = 2131296549;
        public static final int layout_logs = 2131296550;
        public static final int layout_low_power_setting = 2131296551;
        public static final int layout_mile = 2131296552;
        public static final int layout_oneTo100 = 2131296553;
        public static final int layout_oneTo3 = 2131296554;
        public static final int layout_pedal_setting = 2131296555;
        public static final int layout_pro_2 = 2131296556;
        public static final int layout_pro_text = 2131296557;
        public static final int layout_reset_short_meter = 2131296558;
        public static final int layout_ride_mode = 2131296559;
        public static final int layout_screen_backlight_setting = 2131296560;
        public static final int layout_search = 2131296561;
        public static final int layout_set_alarm_speed = 2131296562;
        public static final int layout_set_safe_angle = 2131296563;
        public static final int layout_speed_setting = 2131296564;
        public static final int layout_stop_power_setting = 2131296565;
        public static final int layout_temp = 2131296566;
        public static final int layout_top = 2131296567;
        public static final int layout_transport_mode = 2131296568;
        public static final int layout_unit = 2131296569;
        public static final int layout_upgrade = 2131296570;
        public static final int layout_upgrade_now = 2131296571;
        public static final int layout_vol_adjust = 2131296572;
        public static final int layout_zh = 2131296573;
        public static final int left_button = 2131296576;
        public static final int line_view = 2131296580;
        public static final int progress_elec = 2131296680;
        public static final int progress_power = 2131296682;
        public static final int progress_tep = 2131296683;
        public static final int radio_group = 2131296685;
        public static final int radio_left = 2131296686;
        public static final int radio_right = 2131296687;
        public static final int rb_aa = 2131296689;
        public static final int rb_xx = 2131296690;
        public static final int recyclerview = 2131296692;
        public static final int right_button = 2131296696;
        public static final int seekbar = 2131296721;
        public static final int speed_progress = 2131296742;
        public static final int switcher_high_speed_mode = 2131296765;
        public static final int switcher_low_power_mode = 2131296766;
        public static final int switcher_transport = 2131296767;
        public static final int switcher_unit = 2131296768;
        public static final int title = 2131296804;
        public static final int tv = 2131296819;
        public static final int tv_adjust = 2131296820;
        public static final int tv_agree = 2131296821;
        public static final int tv_app_version = 2131296822;
        public static final int tv_average = 2131296823;
        public static final int tv_battery = 2131296824;
        public static final int tv_battery_temp = 2131296825;
        public static final int tv_bios_temperature = 2131296826;
        public static final int tv_brake_overpressure_alarm = 2131296827;
        public static final int tv_car_mac = 2131296828;
        public static final int tv_car_serial_num = 2131296829;
        public static final int tv_car_soft_version = 2131296830;
        public static final int tv_car_type = 2131296831;
        public static final int tv_chareg_max_power = 2131296832;
        public static final int tv_charge_mode = 2131296833;
        public static final int tv_clear_short_meter = 2131296834;
        public static final int tv_close_in_10 = 2131296835;
        public static final int tv_conn_txt = 2131296836;
        public static final int tv_content = 2131296837;
        public static final int tv_current = 2131296838;
        public static final int tv_current_angle = 2131296839;
        public static final int tv_current_time = 2131296840;
        public static final int tv_current_version = 2131296841;
        public static final int tv_danger_hint = 2131296842;
        public static final int tv_danger_speed = 2131296843;
        public static final int tv_electric_machinery_current = 2131296844;
        public static final int tv_extra = 2131296845;
        public static final int tv_get_log = 2131296846;
        public static final int tv_gro = 2131296847;
        public static final int tv_gyrocrope_setting = 2131296848;
        public static final int tv_hard = 2131296849;
        public static final int tv_head_hint = 2131296850;
        public static final int tv_horn = 2131296851;
        public static final int tv_index = 2131296852;
        public static final int tv_index_max = 2131296853;
        public static final int tv_index_min = 2131296854;
        public static final int tv_key_click_cound_setting = 2131296855;
        public static final int tv_light = 2131296856;
        public static final int tv_lock = 2131296857;
        public static final int tv_mac = 2131296858;
        public static final int tv_max_current = 2131296859;
        public static final int tv_max_diff = 2131296860;
        public static final int tv_max_speed = 2131296861;
        public static final int tv_max_speed_this_time = 2131296862;
        public static final int tv_max_vol = 2131296863;
        public static final int tv_midaum = 2131296864;
        public static final int tv_min_vol = 2131296865;
        public static final int tv_name = 2131296866;
        public static final int tv_open = 2131296867;
        public static final int tv_pedal_setting = 2131296868;
        public static final int tv_power = 2131296869;
        public static final int tv_privacy = 2131296870;
        public static final int tv_progress = 2131296871;
        public static final int tv_refresh = 2131296872;
        public static final int tv_refuse = 2131296873;
        public static final int tv_ride = 2131296874;
        public static final int tv_ride_mode = 2131296875;
        public static final int tv_screen_backlight_setting = 2131296876;
        public static final int tv_search = 2131296877;
        public static final int tv_set_alarm_speed = 2131296878;
        public static final int tv_set_safe_angle = 2131296879;
        public static final int tv_shut_down_time = 2131296880;
        public static final int tv_single_mileage = 2131296881;
        public static final int tv_soft = 2131296882;
        public static final int tv_speed = 2131296883;
        public static final int tv_speed_limit = 2131296884;
        public static final int tv_speed_unit = 2131296885;
        public static final int tv_stop_power_setting = 2131296886;
        public static final int tv_stop_speed = 2131296887;
        public static final int tv_stop_speed_setting = 2131296888;
        public static final int tv_temp = 2131296889;
        public static final int tv_temp1 = 2131296890;
        public static final int tv_temp2 = 2131296891;
        public static final int tv_temp3 = 2131296892;
        public static final int tv_temp4 = 2131296893;
        public static final int tv_temp5 = 2131296894;
        public static final int tv_temp6 = 2131296895;
        public static final int tv_time = 2131296896;
        public static final int tv_title = 2131296897;
        public static final int tv_total_mileage = 2131296898;
        public static final int tv_total_time = 2131296899;
        public static final int tv_unit = 2131296900;
        public static final int tv_upgrade = 2131296901;
        public static final int tv_upgrade_angel_hint = 2131296902;
        public static final int tv_upgrade_hint = 2131296903;
        public static final int tv_value = 2131296904;
        public static final int tv_vol_adjust = 2131296905;
        public static final int tv_voltage = 2131296906;
        public static final int view_dot_1 = 2131296913;
        public static final int view_dot_2 = 2131296914;
        public static final int view_dot_3 = 2131296915;
        public static final int viewpage = 2131296922;
        public static final int webview = 2131296925;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int dialog_common = 2131492909;
        public static final int dialog_privacy = 2131492910;
        public static final int frag_bluetooth = 2131492911;
        public static final int frag_home = 2131492912;
        public static final int frag_second = 2131492913;
        public static final int item_devide_info = 2131492914;
        public static final int item_log = 2131492915;
        public static final int item_single_battery = 2131492916;
        public static final int layout_angel_adapter = 2131492917;
        public static final int layout_battery = 2131492918;
        public static final int layout_battery_detail = 2131492919;
        public static final int layout_car_control = 2131492920;
        public static final int layout_car_info = 2131492921;
        public static final int layout_common_progress_adjust = 2131492922;
        public static final int layout_edit_upgrade = 2131492923;
        public static final int layout_error_log = 2131492924;
        public static final int layout_gyroscope_setting = 2131492925;
        public static final int layout_header = 2131492926;
        public static final int layout_language = 2131492927;
        public static final int layout_save_death = 2131492928;
        public static final int layout_set_alam_speed = 2131492929;
        public static final int layout_set_ride_mode = 2131492930;
        public static final int layout_set_safe_angle = 2131492931;
        public static final int layout_setting = 2131492932;
        public static final int layout_unit_switch = 2131492933;
        public static final int layout_upgrade = 2131492934;
        public static final int layout_upload_log = 2131492935;
        public static final int layout_webview = 2131492936;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int app_icon_new = 2131558400;
        public static final int app_logo = 2131558401;
        public static final int bg_splash = 2131558402;
        public static final int bg_splash9 = 2131558403;
        public static final int bluetooth_close = 2131558404;
        public static final int bluetooth_open = 2131558405;
        public static final int checked = 2131558406;
        public static final int ic_launcher = 2131558407;
        public static final int ic_launcher_round = 2131558408;
        public static final int icon_angle = 2131558409;
        public static final int icon_angle1 = 2131558410;
        public static final int icon_back = 2131558411;
        public static final int icon_checked = 2131558412;
        public static final int icon_clean = 2131558413;
        public static final int icon_danger = 2131558414;
        public static final int icon_hor = 2131558415;
        public static final int icon_info = 2131558416;
        public static final int icon_language = 2131558417;
        public static final int icon_loading = 2131558418;
        public static final int icon_lock_1 = 2131558419;
        public static final int icon_lock_2 = 2131558420;
        public static final int icon_log = 2131558421;
        public static final int icon_miles = 2131558422;
        public static final int icon_music1 = 2131558423;
        public static final int icon_music2 = 2131558424;
        public static final int icon_ride = 2131558425;
        public static final int icon_riding1 = 2131558426;
        public static final int icon_riding_3 = 2131558427;
        public static final int icon_selected = 2131558428;
        public static final int icon_setting = 2131558429;
        public static final int icon_speed = 2131558430;
        public static final int icon_sun1 = 2131558431;
        public static final int icon_sun2 = 2131558432;
        public static final int icon_trans = 2131558433;
        public static final int icon_uncheck = 2131558434;
        public static final int icon_unit = 2131558435;
        public static final int icon_upgrade = 2131558436;
        public static final int icon_upload = 2131558437;
        public static final int icon_vol = 2131558438;
        public static final int icon_volume1 = 2131558439;
        public static final int icon_volume2 = 2131558440;
        public static final int lock_fill_1 = 2131558441;
        public static final int reset_meter = 2131558442;
        public static final int restart_fill = 2131558443;
        public static final int singal_1 = 2131558444;
        public static final int singal_2 = 2131558445;
        public static final int singal_3 = 2131558446;
        public static final int singal_4 = 2131558447;
        public static final int unit_icon = 2131558448;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int auto_connecting = 2131689502;
        public static final int auto_connecting_failed = 2131689503;
        public static final int average_consume_energy = 2131689504;
        public static final int average_speed = 2131689505;
        public static final int battery = 2131689506;
        public static final int battery_left = 2131689507;
        public static final int battery_max_diff = 2131689508;
        public static final int battery_power = 2131689509;
        public static final int battery_right = 2131689510;
        public static final int battery_temp = 2131689511;
        public static final int battery_temp1 = 2131689512;
        public static final int battery_temp2 = 2131689513;
        public static final int battery_temp3 = 2131689514;
        public static final int battery_temp4 = 2131689515;
        public static final int battery_temp5 = 2131689516;
        public static final int battery_temp6 = 2131689517;
        public static final int battery_temp_high = 2131689518;
        public static final int battery_temp_normal = 2131689519;
        public static final int battery_vol_average = 2131689520;
        public static final int battery_vol_single = 2131689521;
        public static final int bios_temperature = 2131689522;
        public static final int ble_not_supported = 2131689523;
        public static final int brake_overpressure_alarm = 2131689526;
        public static final int cancel = 2131689527;
        public static final int car_abrams = 2131689528;
        public static final int car_control = 2131689529;
        public static final int car_mac = 2131689530;
        public static final int car_patton = 2131689531;
        public static final int car_serial_num = 2131689532;
        public static final int car_sherman = 2131689533;
        public static final int car_sherman_max = 2131689534;
        public static final int car_sherman_s = 2131689535;
        public static final int car_soft_version = 2131689536;
        public static final int car_type = 2131689537;
        public static final int car_unit_setting = 2131689538;
        public static final int chareg_max_power = 2131689542;
        public static final int charge_mode = 2131689543;
        public static final int charging = 2131689544;
        public static final int choose_car_type = 2131689546;
        public static final int click_too_fast = 2131689548;
        public static final int close_in_10_hint = 2131689549;
        public static final int content = 2131689550;
        public static final int current = 2131689551;
        public static final int current_speed_limit = 2131689552;
        public static final int current_time = 2131689553;
        public static final int danger_hint = 2131689554;
        public static final int danger_speed = 2131689555;
        public static final int dead_car_hint = 2131689556;
        public static final int developing = 2131689559;
        public static final int disconnect_device = 2131689560;
        public static final int down_hint = 2131689561;
        public static final int download_fail = 2131689562;
        public static final int download_fail1 = 2131689563;
        public static final int download_txt_fail = 2131689564;
        public static final int edit_name_hint = 2131689565;
        public static final int electric_machinery_current = 2131689566;
        public static final int electric_machinery_temp = 2131689567;
        public static final int extra = 2131689570;
        public static final int found_new_version = 2131689573;
        public static final int get_latest_log = 2131689574;
        public static final int gyro_setting_start = 2131689575;
        public static final int gyro_setting_stop = 2131689576;
        public static final int gyro_setting_stopwaiting = 2131689577;
        public static final int gyrocrope_setting = 2131689578;
        public static final int hardware_not_match = 2131689579;
        public static final int high_speed_setting = 2131689581;
        public static final int horn = 2131689582;
        public static final int identifying = 2131689584;
        public static final int index = 2131689585;
        public static final int key_click_cound_setting = 2131689587;
        public static final int language_en = 2131689589;
        public static final int language_zh = 2131689590;
        public static final int light = 2131689591;
        public static final int light_off = 2131689592;
        public static final int light_on = 2131689593;
        public static final int loading = 2131689594;
        public static final int lock = 2131689595;
        public static final int low_power_setting = 2131689596;
        public static final int max_current = 2131689632;
        public static final int max_power = 2131689633;
        public static final int max_speed_of_device = 2131689634;
        public static final int max_speed_this_time = 2131689635;
        public static final int max_vol = 2131689636;
        public static final int min_vol = 2131689637;
        public static final int mode_hard = 2131689638;
        public static final int mode_hard_short = 2131689639;
        public static final int mode_medium = 2131689640;
        public static final int mode_medium_short = 2131689641;
        public static final int mode_soft = 2131689642;
        public static final int mode_soft_short = 2131689643;
        public static final int network_error = 2131689680;
        public static final int not_need_hint = 2131689681;
        public static final int ok = 2131689682;
        public static final int open_bluetooth = 2131689683;
        public static final int padle_soft_setting = 2131689684;
        public static final int parse_fail = 2131689685;
        public static final int parse_version_code_failed = 2131689686;
        public static final int power = 2131689692;
        public static final int privacy = 2131689693;
        public static final int privacy_dialog_agree = 2131689694;
        public static final int privacy_dialog_content1 = 2131689695;
        public static final int privacy_dialog_content2 = 2131689696;
        public static final int privacy_dialog_content3 = 2131689697;
        public static final int privacy_dialog_disagree = 2131689698;
        public static final int privacy_dialog_title = 2131689699;
        public static final int reading = 2131689700;
        public static final int refresh = 2131689701;
        public static final int remain_mileage = 2131689702;
        public static final int reset_short_meter = 2131689703;
        public static final int reset_short_meter_confirm = 2131689704;
        public static final int restarting = 2131689705;
        public static final int ride_mode = 2131689706;
        public static final int screen_backlight_setting = 2131689707;
        public static final int search = 2131689708;
        public static final int select_car_type = 2131689710;
        public static final int set_close_in_10_hint = 2131689711;
        public static final int set_gro_hint = 2131689712;
        public static final int set_save_angle_title = 2131689713;
        public static final int setting = 2131689714;
        public static final int setting_check_upgrade = 2131689715;
        public static final int setting_devide_info = 2131689716;
        public static final int setting_gryo_angle_adjust = 2131689717;
        public static final int setting_hardware_lastest = 2131689718;
        public static final int setting_hori_adjust = 2131689719;
        public static final int setting_language = 2131689720;
        public static final int setting_long_endurance_mode = 2131689721;
        public static final int setting_mode = 2131689722;
        public static final int setting_speed_setting = 2131689723;
        public static final int setting_unit = 2131689724;
        public static final int setting_upgrade = 2131689725;
        public static final int setting_upgrade_now = 2131689726;
        public static final int setting_upload_log = 2131689727;
        public static final int setting_vol_adjust = 2131689728;
        public static final int shut_down_time = 2131689729;
        public static final int shut_in_10 = 2131689730;
        public static final int single_mileage = 2131689731;
        public static final int sound = 2131689732;
        public static final int stop_power_setting = 2131689734;
        public static final int stop_speed = 2131689735;
        public static final int stop_speed_setting = 2131689736;
        public static final int sure = 2131689737;
        public static final int switch_language_confirm = 2131689738;
        public static final int temperature = 2131689739;
        public static final int time = 2131689740;
        public static final int tips_for_update_permission_s = 2131689741;
        public static final int tips_for_update_permission_s1 = 2131689742;
        public static final int total_consume_energy = 2131689743;
        public static final int total_mileage = 2131689744;
        public static final int total_time = 2131689745;
        public static final int transport_mode = 2131689746;
        public static final int uncharge = 2131689747;
        public static final int unit_switch_kilomiter = 2131689748;
        public static final int unit_switch_mar = 2131689749;
        public static final int unit_switch_title = 2131689750;
        public static final int upgrade_angle_hint = 2131689751;
        public static final int upgrade_angle_hint1 = 2131689752;
        public static final int upgrade_confirm = 2131689753;
        public static final int upgrade_confirm_title = 2131689754;
        public static final int upgrade_failed = 2131689755;
        public static final int upgrade_hard = 2131689756;
        public static final int upgrade_hint = 2131689757;
        public static final int upgrade_pose_error = 2131689758;
        public static final int upgrade_success = 2131689759;
        public static final int upload_log = 2131689760;
        public static final int voltage = 2131689761;

        private string() {
        }
    }

    public static final class style {
        public static final int App = 2131755016;
        public static final int AppSplashScreen = 2131755017;
        public static final int CenterPopDialogAnimation = 2131755282;
        public static final int Theme_LeaperKim = 2131755543;
        public static final int common_dialog = 2131756068;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        public static final int myfileprovider = 2131886082;

        private xml() {
        }
    }

    private R() {
    }
}
