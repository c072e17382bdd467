/*
 * Groups the library's integer resource constants into three static nested holder classes,
 * Layouts, Strings and Ids. Each class is made only of public static final int fields and has no
 * methods, so callers read a value as MoreAppsResources.Layouts.name and so on without creating
 * any object. Nothing here reads or changes the values, and no state or call order is involved.
 * Every field is a compile-time constant, which Java copies into any class that reads it, so a
 * changed number here only reaches other classes once they are recompiled too.
 */
package com.ixdevex.moreappslib;

/**
 * Resource identifiers of the more-apps library.
 */
public final class MoreAppsResources {

    /**
     * Layout constants are not declared in value order. For example, fragment_more_apps_library
     * (2131427378) is declared after more_apps_library_activity (2131427386) but is smaller, so
     * neither a field's position in this list nor its neighbours tell which number it holds.
     */
    public static final class Layouts {
        /**
         * The four library layouts sit apart from the abc_* block. Their values, 2131427378 and
         * 2131427384 to 2131427386, come after the last abc_* value, 2131427354, with unused
         * numbers in between.
         */
        public static final int more_apps_library_activity = 2131427386;
        public static final int fragment_more_apps_library = 2131427378;
        public static final int more_apps_details_view_layout = 2131427385;
        public static final int more_apps_adapter_layout = 2131427384;
        /**
         * The 27 abc_* layouts use each number from 2131427328 to 2131427354 exactly once. Sorted
         * by value they follow the alphabetical order of their names, for example
         * abc_screen_simple (2131427348), then abc_screen_simple_overlay_action_mode (2131427349),
         * then abc_screen_toolbar (2131427350), while the declaration order here mixes them.
         */
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        /**
         * The select_dialog_* layouts take 2131427404 to 2131427406 and
         * support_simple_spinner_dropdown_item takes 2131427408, so 2131427402, 2131427403 and
         * 2131427407 are not used by this class.
         */
        public static final int select_dialog_item_material = 2131427404;
        public static final int select_dialog_multichoice_material = 2131427405;
        public static final int select_dialog_singlechoice_material = 2131427406;
        public static final int support_simple_spinner_dropdown_item = 2131427408;
        public static final int abc_tooltip = 2131427354;
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        /**
         * The 15 notification_* layouts fill 2131427387 to 2131427401 with one value each, again
         * in name order. For example, notification_template_media (2131427398) comes before
         * notification_template_media_custom (2131427399), even though it is declared after it.
         */
        public static final int notification_action_tombstone = 2131427388;
        public static final int notification_action = 2131427387;
        public static final int notification_media_action = 2131427389;
        public static final int notification_media_cancel_action = 2131427390;
        public static final int notification_template_big_media_narrow = 2131427393;
        public static final int notification_template_big_media_narrow_custom = 2131427394;
        public static final int notification_template_big_media = 2131427391;
        public static final int notification_template_big_media_custom = 2131427392;
        public static final int notification_template_custom_big = 2131427395;
        public static final int notification_template_icon_group = 2131427396;
        public static final int notification_template_lines_media = 2131427397;
        public static final int notification_template_media_custom = 2131427399;
        public static final int notification_template_media = 2131427398;
        public static final int notification_template_part_chronometer = 2131427400;
        public static final int notification_template_part_time = 2131427401;
    }

    /**
     * String constants are also listed out of value order. search_menu_title (2131624148) comes
     * first, although the abc_* strings declared below it are all smaller.
     */
    public static final class Strings {
        public static final int search_menu_title = 2131624148;
        public static final int status_bar_notification_info_overflow = 2131624162;
        /**
         * The 29 abc_* strings are consecutive in both value and declaration order, from
         * 2131623937 here to 2131623965 at abc_toolbar_collapse_description, with no gap. Within
         * them, the twelve abc_font_family_* entries fill 2131623945 to 2131623956.
         */
        public static final int abc_action_bar_home_description = 2131623937;
        public static final int abc_action_bar_up_description = 2131623938;
        public static final int abc_action_menu_overflow_description = 2131623939;
        public static final int abc_action_mode_done = 2131623940;
        public static final int abc_activity_chooser_view_see_all = 2131623941;
        public static final int abc_activitychooserview_choose_application = 2131623942;
        public static final int abc_capital_off = 2131623943;
        public static final int abc_capital_on = 2131623944;
        public static final int abc_font_family_body_1_material = 2131623945;
        public static final int abc_font_family_body_2_material = 2131623946;
        public static final int abc_font_family_button_material = 2131623947;
        public static final int abc_font_family_caption_material = 2131623948;
        public static final int abc_font_family_display_1_material = 2131623949;
        public static final int abc_font_family_display_2_material = 2131623950;
        public static final int abc_font_family_display_3_material = 2131623951;
        public static final int abc_font_family_display_4_material = 2131623952;
        public static final int abc_font_family_headline_material = 2131623953;
        public static final int abc_font_family_menu_material = 2131623954;
        public static final int abc_font_family_subhead_material = 2131623955;
        public static final int abc_font_family_title_material = 2131623956;
        public static final int abc_search_hint = 2131623957;
        public static final int abc_searchview_description_clear = 2131623958;
        public static final int abc_searchview_description_query = 2131623959;
        public static final int abc_searchview_description_search = 2131623960;
        public static final int abc_searchview_description_submit = 2131623961;
        public static final int abc_searchview_description_voice = 2131623962;
        public static final int abc_shareactionprovider_share_with = 2131623963;
        public static final int abc_shareactionprovider_share_with_application = 2131623964;
        public static final int abc_toolbar_collapse_description = 2131623965;
        /**
         * The library's own strings are spread between 2131623977 (app_name) and 2131624199
         * (try_again), well above the abc_* block. Only app_name and app_reviews are adjacent, at
         * 2131623977 and 2131623978.
         */
        public static final int downloads = 2131624019;
        public static final int app_name = 2131623977;
        public static final int app_reviews = 2131623978;
        public static final int more_app_toolbar_title = 2131624076;
        public static final int no_browser_found = 2131624079;
        public static final int please_check_your_internet_connection = 2131624116;
        public static final int something_went_wrong = 2131624160;
        public static final int try_again = 2131624199;
    }

    /**
     * View id constants lie between 2131296262 (action0) and 2131296561 (wrap_content), below
     * every layout and string value in this class.
     */
    public static final class Ids {

        /**
         * The opening fields are out of value order. scrollView (2131296474) comes first, while
         * action0 (2131296262), the smallest id, is declared two lines later.
         */
        public static final int scrollView = 2131296474;
        public static final int item_touch_helper_previous_elevation = 2131296389;
        public static final int action0 = 2131296262;
        public static final int text2 = 2131296527;
        public static final int action_divider = 2131296273;
        public static final int chronometer = 2131296318;
        public static final int end_padder = 2131296353;
        public static final int icon = 2131296380;
        public static final int icon_group = 2131296381;
        public static final int image = 2131296383;
        public static final int line1 = 2131296396;
        public static final int line3 = 2131296397;
        public static final int media_actions = 2131296404;
        public static final int notification_background = 2131296429;
        public static final int notification_main_column = 2131296430;
        public static final int notification_main_column_container = 2131296431;
        public static final int right_icon = 2131296462;
        public static final int right_side = 2131296463;
        public static final int tag_transition_group = 2131296525;
        public static final int text = 2131296526;
        public static final int time = 2131296533;
        public static final int title = 2131296535;
        /**
         * The seven action_bar* ids, from action_bar (2131296263) to action_bar_title
         * (2131296269), are consecutive and in name order, directly after action0 at 2131296262.
         */
        public static final int action_bar = 2131296263;
        public static final int action_bar_activity_content = 2131296264;
        public static final int action_bar_container = 2131296265;
        public static final int action_bar_root = 2131296266;
        public static final int action_bar_spinner = 2131296267;
        public static final int action_bar_subtitle = 2131296268;
        public static final int action_bar_title = 2131296269;
        public static final int action_container = 2131296270;
        public static final int action_context_bar = 2131296271;
        public static final int action_image = 2131296275;
        public static final int action_menu_divider = 2131296276;
        public static final int action_menu_presenter = 2131296277;
        public static final int action_mode_bar = 2131296278;
        public static final int action_mode_bar_stub = 2131296279;
        public static final int action_mode_close_button = 2131296280;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296286;
        public static final int activity_chooser_view_content = 2131296287;
        public static final int add = 2131296289;
        public static final int alertTitle = 2131296290;
        public static final int async = 2131296293;
        public static final int blocking = 2131296296;
        public static final int bottom = 2131296298;
        public static final int buttonPanel = 2131296304;
        public static final int cancel_action = 2131296311;
        public static final int checkbox = 2131296317;
        public static final int contentPanel = 2131296328;
        public static final int custom = 2131296332;
        public static final int customPanel = 2131296333;
        /**
         * The four cw_* ids follow character order rather than numeric order. cw_90 (2131296337)
         * comes after cw_270 (2131296336) because the character '9' sorts after '2', even though
         * 90 is less than 270.
         */
        public static final int cw_0 = 2131296334;
        public static final int cw_180 = 2131296335;
        public static final int cw_270 = 2131296336;
        public static final int cw_90 = 2131296337;
        public static final int decor_content_parent = 2131296338;
        public static final int default_activity_button = 2131296339;
        public static final int edit_query = 2131296350;
        public static final int end = 2131296352;
        public static final int error_response_image = 2131296356;
        public static final int error_response_linear_layout = 2131296357;
        public static final int error_response_message_text_view = 2131296358;
        public static final int expand_activities_button = 2131296360;
        public static final int expanded_menu = 2131296361;
        public static final int forever = 2131296370;
        public static final int frame = 2131296371;
        public static final int home = 2131296378;
        public static final int info = 2131296386;
        public static final int italic = 2131296388;
        public static final int left = 2131296392;

        /**
         * Values keep rising with the names through this block. listMode (2131296399) comes before
         * list_item (2131296400) because 'M' sorts before '_' in character order, and linear
         * (2131296398) comes before both.
         */
        public static final int linear = 2131296398;
        public static final int listMode = 2131296399;
        public static final int list_item = 2131296400;
        public static final int message = 2131296405;
        public static final int multiply = 2131296420;
        public static final int none = 2131296426;
        public static final int normal = 2131296427;
        public static final int parentPanel = 2131296436;
        public static final int progress_circular = 2131296445;
        public static final int progress_horizontal = 2131296446;
        public static final int radial = 2131296447;
        public static final int radio = 2131296448;
        public static final int restart = 2131296456;
        public static final int reverse = 2131296457;
        public static final int review_relative_layout = 2131296458;
        public static final int right = 2131296460;

        /**
         * screen and the scroll ids take 2131296470 and 2131296472 to 2131296474, with scrollView
         * declared at the top of the class. 2131296471 is not used by this class.
         */
        public static final int screen = 2131296470;
        public static final int scrollIndicatorDown = 2131296472;
        public static final int scrollIndicatorUp = 2131296473;
        public static final int search_badge = 2131296477;
        public static final int search_bar = 2131296478;
        public static final int search_button = 2131296479;
        public static final int search_close_btn = 2131296480;
        public static final int search_edit_frame = 2131296481;
        public static final int search_go_btn = 2131296482;
        public static final int search_mag_icon = 2131296484;
        public static final int search_plate = 2131296485;
        public static final int search_src_text = 2131296486;
        public static final int search_voice_btn = 2131296489;
        public static final int select_dialog_listview = 2131296490;
        public static final int shortcut = 2131296495;
        public static final int spacer = 2131296506;
        public static final int split_action_bar = 2131296507;
        public static final int src_atop = 2131296508;
        public static final int src_in = 2131296509;
        public static final int src_over = 2131296510;
        public static final int start = 2131296511;
        public static final int status_bar_latest_event_content = 2131296513;
        public static final int submenuarrow = 2131296519;
        public static final int submit_area = 2131296520;
        public static final int tabMode = 2131296524;
        public static final int textSpacerNoButtons = 2131296528;
        public static final int textSpacerNoTitle = 2131296529;
        public static final int title_template = 2131296537;
        public static final int top = 2131296540;
        public static final int topPanel = 2131296541;
        /**
         * titleDividerNoCustom (2131296536) is declared after topPanel (2131296541) but is
         * numbered between title (2131296535) and title_template (2131296537).
         */
        public static final int titleDividerNoCustom = 2131296536;
        public static final int uniform = 2131296554;
        public static final int up = 2131296555;
        public static final int wrap_content = 2131296561;
        /**
         * The more_apps_* ids take 2131296411 to 2131296419. more_app_app_download_button, whose
         * "more_app_" prefix sorts before "more_apps", takes 2131296409 just below them, and
         * 2131296410 is not used by this class.
         */
        public static final int more_apps_recycler_view = 2131296419;
        public static final int more_apps_details_card_layout = 2131296416;
        public static final int more_app_app_download_button = 2131296409;
        public static final int more_apps_app_reviews = 2131296415;
        public static final int more_apps_app_rating = 2131296414;
        public static final int more_apps_app_name = 2131296413;
        public static final int more_apps_app_downloads_number = 2131296412;
        public static final int more_apps_app_description = 2131296411;
        public static final int more_apps_details_layout = 2131296417;
        public static final int more_apps_image_view = 2131296418;
        /**
         * shimmer_more_apps_details (2131296494) and try_again_button_layout (2131296553) are
         * numbered by their own names among the other ids, not next to the more_apps_* block
         * declared just above.
         */
        public static final int shimmer_more_apps_details = 2131296494;
        public static final int try_again_button_layout = 2131296553;
    }
}
