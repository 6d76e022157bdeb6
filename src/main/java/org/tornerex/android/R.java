package org.tornerex.android;

public final class R
{
    public static final class drawable
    {
        public static final int icon = 2130837505;
        public static final int expander_ic_maximized = 2130837504;
        public static final int small_icon = 2130837506;
    }

    public static final class attr
    {
    }

    public static final class id
    {
        public static final int image_title = 2131230720;
        public static final int titlebar = 2131230721;
        public static final int message_top = 2131230722;
        public static final int dropdown_sync_type = 2131230723;
        public static final int message_bottom = 2131230724;
        public static final int button_add_account = 2131230725;
        public static final int message = 2131230726;
        public static final int button_open_accounts = 2131230727;
        public static final int button_update_credentials = 2131230728;
        public static final int progress_allocation = 2131230729;
        public static final int wsradiobuttondropdown_tf_currentvalue = 2131230730;
        public static final int wsradiobuttondropdown_button_arrow = 2131230731;
        public static final int web_view_progress = 2131230732;
        public static final int web_view = 2131230733;
        public static final int menu_settings = 2131230734;
        public static final int menu_about = 2131230735;
    }

    public static final class layout
    {
        public static final int about = 2130903040;
        public static final int add_account = 2130903041;
        public static final int main = 2130903042;
        public static final int settings = 2130903043;
        public static final int sync_info_activity = 2130903044;
        public static final int update_credentials = 2130903045;
        public static final int verifying = 2130903046;
        public static final int wsradiobuttondropdown = 2130903047;
        public static final int wswebview = 2130903048;
    }

    public static final class string
    {
        public static final int app_name = 2131034112;
        public static final int ok = 2131034113;
        public static final int cancel = 2131034114;
        public static final int about_message = 2131034115;
        public static final int dropdown_title = 2131034116;
        public static final int yes = 2131034117;
        public static final int no = 2131034118;
        public static final int page_loading = 2131034119;
        public static final int page_loaded = 2131034120;
        public static final int website_url = 2131034121;
        public static final int donate_url = 2131034122;
        public static final int label_logging_in = 2131034123;
        public static final int label_username = 2131034124;
        public static final int label_password = 2131034125;
        public static final int label_message = 2131034126;
        public static final int label_add_account_message_top = 2131034127;
        public static final int label_add_account_message_bottom = 2131034128;
        public static final int label_sync_info_message = 2131034129;
        public static final int label_update_credentials_message = 2131034130;
        public static final int label_verifying_message = 2131034131;
        public static final int button_login = 2131034132;
        public static final int button_open_accounts = 2131034133;
        public static final int button_add_account = 2131034134;
        public static final int button_update_credentials = 2131034135;
        public static final int menu_settings = 2131034136;
        public static final int menu_about = 2131034137;
        public static final int label_biography = 2131034138;
        public static final int label_checkin = 2131034139;
        public static final int label_gender = 2131034140;
        public static final int label_politics = 2131034141;
        public static final int label_relationship = 2131034142;
        public static final int label_religion = 2131034143;
        public static final int label_status = 2131034144;
        public static final int label_userId = 2131034145;
        public static final int label_work = 2131034146;
        public static final int label_homecity = 2131034147;
        public static final int label_location = 2131034148;
        public static final int label_nickname = 2131034149;
        public static final int label_birthday = 2131034150;
        public static final int label_website = 2131034151;
        public static final int contact_group_title = 2131034152;
        public static final int contact_group_notes = 2131034153;
        public static final int no_shoutout_message = 2131034154;
        public static final int status_label = 2131034155;
        public static final int error_username_empty = 2131034156;
        public static final int error_password_empty = 2131034157;
        public static final int error_username_password_wrong = 2131034158;
        public static final int error_password_wrong = 2131034159;
        public static final int error_connection_failure = 2131034160;
        public static final int column_summary = 2131034161;
        public static final int column_detail = 2131034162;
        public static final int sync_name = 2131034163;
        public static final int setting_general_settings_title = 2131034164;
        public static final int setting_general_settings_description = 2131034165;
        public static final int setting_periodic_sync_title = 2131034166;
        public static final int setting_periodic_sync_description = 2131034167;
        public static final int setting_sync_type_title = 2131034168;
        public static final int setting_sync_type_description = 2131034169;
        public static final int setting_photo_size_title = 2131034170;
        public static final int setting_photo_size_description = 2131034171;
        public static final int setting_show_photo_download_notification_title = 2131034172;
        public static final int setting_show_photo_download_notification_description_on = 2131034173;
        public static final int setting_show_photo_download_notification_description_off = 2131034174;
        public static final int setting_donate_url_title = 2131034175;
        public static final int setting_donate_url_description = 2131034176;
        public static final int setting_website_url_title = 2131034177;
        public static final int setting_website_url_description = 2131034178;
        public static final int settinggroup_general_settings = 2131034179;
        public static final int notification_download_photos_ticker_text = 2131034180;
        public static final int notification_download_photos_title = 2131034181;
        public static final int notification_download_photos_long_text = 2131034182;
        public static final int time_am = 2131034183;
        public static final int time_pm = 2131034184;
        public static final int day_monday = 2131034185;
        public static final int day_tuesday = 2131034186;
        public static final int day_wednesday = 2131034187;
        public static final int day_thursday = 2131034188;
        public static final int day_friday = 2131034189;
        public static final int day_saturday = 2131034190;
        public static final int day_sunday = 2131034191;
        public static final int day_suffix_st = 2131034192;
        public static final int day_suffix_nd = 2131034193;
        public static final int day_suffix_rd = 2131034194;
        public static final int day_suffix_th = 2131034195;
        public static final int month_january = 2131034196;
        public static final int month_february = 2131034197;
        public static final int month_march = 2131034198;
        public static final int month_april = 2131034199;
        public static final int month_may = 2131034200;
        public static final int month_june = 2131034201;
        public static final int month_july = 2131034202;
        public static final int month_august = 2131034203;
        public static final int month_september = 2131034204;
        public static final int month_october = 2131034205;
        public static final int month_november = 2131034206;
        public static final int month_december = 2131034207;
        public static final int work_at = 2131034208;
        public static final int work_for = 2131034209;
        public static final int work_from = 2131034210;
        public static final int work_to = 2131034211;
        public static final int work_to_present = 2131034212;
        public static final int at = 2131034213;
        public static final int to = 2131034214;
        public static final int checked_in_at = 2131034215;
    }

    public static final class xml
    {
        public static final int account_preferences = 2130968576;
        public static final int authenticator = 2130968577;
        public static final int contacts = 2130968578;
        public static final int settings = 2130968579;
        public static final int syncadapter = 2130968580;
    }

    public static final class array
    {
        public static final int settings_periodic_sync_titles = 2131099648;
        public static final int settings_periodic_sync_values = 2131099649;
        public static final int settings_sync_type_titles = 2131099650;
        public static final int settings_sync_type_values = 2131099651;
        public static final int settings_photo_size_titles = 2131099652;
        public static final int settings_photo_size_values = 2131099653;
    }

    public static final class menu
    {
        public static final int sync_info_activity = 2131165184;
    }

}
