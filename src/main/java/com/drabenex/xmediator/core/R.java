package com.drabenex.xmediator.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int color = 2130968814;
        public static int showNavigationAsArrow = 2130969578;
        public static int title = 2130969784;

        private attr() {
        }
    }

    public static final class color {
        public static int com_weldedor_color_accent = 2131099720;
        public static int com_weldedor_color_background = 2131099721;
        public static int com_weldedor_color_background_custom = 2131099722;
        public static int com_weldedor_color_background_event_viewer = 2131099723;
        public static int com_weldedor_color_background_event_viewer_highlighted = 2131099724;
        public static int com_weldedor_color_background_inverse = 2131099725;
        public static int com_weldedor_color_black = 2131099726;
        public static int com_weldedor_color_container_selected_partner_background = 2131099727;
        public static int com_weldedor_color_container_selected_partner_stroke = 2131099728;
        public static int com_weldedor_color_dark_gray = 2131099729;
        public static int com_weldedor_color_divider = 2131099730;
        public static int com_weldedor_color_extra_light_gray = 2131099731;
        public static int com_weldedor_color_gray_100 = 2131099732;
        public static int com_weldedor_color_gray_300 = 2131099733;
        public static int com_weldedor_color_gray_500 = 2131099734;
        public static int com_weldedor_color_green_chip_background = 2131099735;
        public static int com_weldedor_color_green_chip_text = 2131099736;
        public static int com_weldedor_color_light_gray = 2131099737;
        public static int com_weldedor_color_loomit_background = 2131099738;
        public static int com_weldedor_color_loomit_blue = 2131099739;
        public static int com_weldedor_color_loomit_fab = 2131099740;
        public static int com_weldedor_color_loomit_grey = 2131099741;
        public static int com_weldedor_color_loomit_white = 2131099742;
        public static int com_weldedor_color_loomit_yellow = 2131099743;
        public static int com_weldedor_color_loomit_yellow_background = 2131099744;
        public static int com_weldedor_color_loomit_yellow_stroke = 2131099745;
        public static int com_weldedor_color_on_background = 2131099746;
        public static int com_weldedor_color_on_background_highlight = 2131099747;
        public static int com_weldedor_color_primary = 2131099748;
        public static int com_weldedor_color_primary_dark = 2131099749;
        public static int com_weldedor_color_red_chip_background = 2131099750;
        public static int com_weldedor_color_red_chip_text = 2131099751;
        public static int com_weldedor_color_white = 2131099752;
        public static int com_weldedor_color_x3m_red = 2131099753;
        public static int com_weldedor_color_yellow_chip_background = 2131099754;
        public static int com_weldedor_color_yellow_chip_text = 2131099755;
        public static int fab_background_color_new = 2131099820;
        public static int fab_text_color_new = 2131099821;
        public static int missing_adapter_text_color = 2131100510;
        public static int tab_background_color = 2131100591;
        public static int tab_selected_tint = 2131100592;
        public static int tab_unselected_tint = 2131100593;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_corner_radius_new = 2131165376;
        public static int fab_drawable_icon_size = 2131165377;
        public static int fab_drawable_padding = 2131165378;
        public static int tab_icon_padding = 2131166087;
        public static int tab_icon_size = 2131166088;
        public static int tab_icon_top_margin = 2131166089;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int com_weldedor_drawable_ab_test_group_background = 2131230924;
        public static int com_weldedor_drawable_ab_test_group_selected_background = 2131230925;
        public static int com_weldedor_drawable_action_bar_logo = 2131230926;
        public static int com_weldedor_drawable_arrow_right = 2131230927;
        public static int com_weldedor_drawable_background_circle_gray_300 = 2131230928;
        public static int com_weldedor_drawable_background_event_rounded_white = 2131230929;
        public static int com_weldedor_drawable_background_event_rounded_white_bottom = 2131230930;
        public static int com_weldedor_drawable_background_event_rounded_white_top = 2131230931;
        public static int com_weldedor_drawable_background_event_white = 2131230932;
        public static int com_weldedor_drawable_background_rounded_white = 2131230933;
        public static int com_weldedor_drawable_baseline_arrow_back = 2131230934;
        public static int com_weldedor_drawable_baseline_image_not_supported = 2131230935;
        public static int com_weldedor_drawable_baseline_menu = 2131230936;
        public static int com_weldedor_drawable_button_background_loomit = 2131230937;
        public static int com_weldedor_drawable_button_open_debugging_suite_loomit = 2131230938;
        public static int com_weldedor_drawable_button_open_debugging_suite_x3m = 2131230939;
        public static int com_weldedor_drawable_checked_24 = 2131230940;
        public static int com_weldedor_drawable_chip_background_gray = 2131230941;
        public static int com_weldedor_drawable_chip_background_green = 2131230942;
        public static int com_weldedor_drawable_chip_background_red = 2131230943;
        public static int com_weldedor_drawable_chip_background_yellow = 2131230944;
        public static int com_weldedor_drawable_container_selected_partner = 2131230945;
        public static int com_weldedor_drawable_container_selected_partner_yellow = 2131230946;
        public static int com_weldedor_drawable_copy = 2131230947;
        public static int com_weldedor_drawable_dashed_line = 2131230948;
        public static int com_weldedor_drawable_error_24 = 2131230949;
        public static int com_weldedor_drawable_forced_pill_background = 2131230950;
        public static int com_weldedor_drawable_icon_ad_type_apo = 2131230951;
        public static int com_weldedor_drawable_icon_ad_type_ban = 2131230952;
        public static int com_weldedor_drawable_icon_ad_type_itt = 2131230953;
        public static int com_weldedor_drawable_icon_ad_type_nat = 2131230954;
        public static int com_weldedor_drawable_icon_ad_type_rew = 2131230955;
        public static int com_weldedor_drawable_linear_layout_divider = 2131230956;
        public static int com_weldedor_drawable_list_divider = 2131230957;
        public static int com_weldedor_drawable_list_divider_transparent = 2131230958;
        public static int com_weldedor_drawable_loomit_logo = 2131230959;
        public static int com_weldedor_drawable_loomit_logo_s = 2131230960;
        public static int com_weldedor_drawable_mediator_admob = 2131230961;
        public static int com_weldedor_drawable_mediator_levelplay = 2131230962;
        public static int com_weldedor_drawable_mediator_max = 2131230963;
        public static int com_weldedor_drawable_mediator_x3m = 2131230964;
        public static int com_weldedor_drawable_network_consent_list_divider = 2131230965;
        public static int com_weldedor_drawable_rounded_button = 2131230966;
        public static int com_weldedor_drawable_rounded_button_blue = 2131230967;
        public static int com_weldedor_drawable_share = 2131230968;
        public static int com_weldedor_drawable_text_underline = 2131230969;
        public static int com_weldedor_drawable_toolbar_ripple_effect = 2131230970;
        public static int com_weldedor_drawable_vector_close = 2131230971;
        public static int com_weldedor_drawable_viewer_event_instance_divider = 2131230972;
        public static int com_weldedor_drawable_warning_red = 2131230973;
        public static int com_weldedor_drawable_x3m_logo = 2131230974;
        public static int com_weldedor_fab_background = 2131230975;
        public static int com_weldedor_tab_selected_indicator = 2131230976;
        public static int com_weldedor_tab_selector = 2131230977;

        private drawable() {
        }
    }

    public static final class id {
        public static int abTestGroupContainer = 2131361809;
        public static int ab_test_force_message = 2131361810;
        public static int action_close = 2131361853;
        public static int action_share = 2131361863;
        public static int adNetwork = 2131361867;
        public static int adapter_missing_integrations = 2131361872;
        public static int app_key = 2131361883;
        public static int app_version = 2131361886;
        public static int arrowDown = 2131361904;
        public static int bottomDivider = 2131361921;
        public static int btnLaunchDebuggerSuite = 2131361928;
        public static int bundle_id = 2131361929;
        public static int buttonABTesting = 2131361930;
        public static int buttonAppInfo = 2131361931;
        public static int buttonEventViewer = 2131361932;
        public static int buttonFinishTest = 2131361933;
        public static int buttonInAppTesting = 2131361934;
        public static int buttonIntegrationReport = 2131361935;
        public static int buttonPrivacySettings = 2131361937;
        public static int buttonResetABTest = 2131361938;
        public static int buttonTestingTools = 2131361939;
        public static int button_copy_ac_string = 2131361940;
        public static int button_copy_tcstring = 2131361941;
        public static int button_share = 2131361942;
        public static int buttonsContainer = 2131361943;
        public static int cmpAdapterProvider = 2131361962;
        public static int cmpAdapterRow = 2131361963;
        public static int cmpAdapterVersion = 2131361964;
        public static int cmpAutomationRow = 2131361965;
        public static int cmpAutomationValue = 2131361966;
        public static int cmpIntegrationTitle = 2131361967;
        public static int container = 2131361974;
        public static int containerSelectedPartner = 2131361975;
        public static int containerSelectedPartnerPartnerName = 2131361976;
        public static int content = 2131361978;
        public static int dashedLine = 2131361989;
        public static int date = 2131361990;
        public static int debug_settings = 2131361992;
        public static int description = 2131361998;
        public static int detailsLayout = 2131362005;
        public static int developerSettingsText = 2131362006;
        public static int divider = 2131362014;
        public static int ecpm = 2131362025;
        public static int eventName = 2131362038;
        public static int eventNumber = 2131362039;
        public static int eventsList = 2131362040;
        public static int fabDebugger = 2131362094;
        public static int forcedGroup = 2131362111;
        public static int forcedPill = 2131362112;
        public static int groupLetter = 2131362121;
        public static int groupTitle = 2131362122;
        public static int groups = 2131362124;
        public static int iconToolbarClose = 2131362173;
        public static int ifa_id = 2131362178;
        public static int image = 2131362181;
        public static int instancesContainer = 2131362187;
        public static int iv_network_image = 2131362198;
        public static int iv_warning = 2131362199;
        public static int labelActive = 2131362202;
        public static int latency = 2131362204;
        public static int ll_ab_forced = 2131362216;
        public static int ll_success_partner_adapter = 2131362217;
        public static int ll_success_partner_sdk = 2131362218;
        public static int loadingSpinner = 2131362219;
        public static int mainContent = 2131362221;
        public static int mediationName = 2131362435;
        public static int mediatorIconsContainer = 2131362436;
        public static int name = 2131362477;
        public static int navigationButton = 2131362483;
        public static int networkImage = 2131362491;
        public static int networkName = 2131362492;
        public static int networksList = 2131362493;
        public static int networks_consent_list = 2131362494;
        public static int notGrantedVendors = 2131362499;
        public static int placementId = 2131362537;
        public static int placementLabel = 2131362538;
        public static int placementName = 2131362539;
        public static int placementNameContainer = 2131362540;
        public static int progressBarLoading = 2131362546;
        public static int recyclerView = 2131362552;
        public static int sdkInfoContainer = 2131362575;
        public static int sdk_integrations = 2131362576;
        public static int sdk_integrations_error_message = 2131362577;
        public static int sdk_version = 2131362578;
        public static int separator = 2131362594;
        public static int spinner = 2131362611;
        public static int statusChip = 2131362627;
        public static int statusIcon = 2131362628;
        public static int subtitleDefault = 2131362635;
        public static int subtitleSuccess = 2131362636;
        public static int tabContainer = 2131362639;
        public static int testTitle = 2131362654;
        public static int text1 = 2131362656;
        public static int text2 = 2131362657;
        public static int title = 2131362675;
        public static int title_app_key = 2131362677;
        public static int title_app_version = 2131362678;
        public static int title_bundle_id = 2131362679;
        public static int title_debug_settings = 2131362680;
        public static int title_ifa_id = 2131362681;
        public static int title_sdk_version = 2131362682;
        public static int title_unity_package_version = 2131362684;
        public static int title_user_id = 2131362685;
        public static int title_xifa_id = 2131362686;
        public static int toolbar = 2131362688;
        public static int toolsContainer = 2131362689;
        public static int topDivider = 2131362691;
        public static int tvAdapterVersion = 2131362705;
        public static int tvErrorInitialization = 2131362706;
        public static int tvMediationAdapterVersion = 2131362707;
        public static int tvMediationSdkVersion = 2131362708;
        public static int tvMissingAdapter = 2131362709;
        public static int tvNetworkName = 2131362710;
        public static int tvSdkVersion = 2131362711;
        public static int tv_adapter_error = 2131362712;
        public static int tv_adapter_version = 2131362713;
        public static int tv_adapter_version2_label = 2131362714;
        public static int tv_adapter_version_label = 2131362715;
        public static int tv_missing_adapter = 2131362716;
        public static int tv_network_name = 2131362717;
        public static int tv_no_configuration_found = 2131362718;
        public static int tv_sdk_version = 2131362719;
        public static int tv_sdk_version2_label = 2131362720;
        public static int tv_sdk_version_label = 2131362721;
        public static int unity_package_version = 2131362725;
        public static int unsupportedVendors = 2131362727;
        public static int userGroup = 2131362730;
        public static int user_id = 2131362731;
        public static int variationPercentage = 2131362732;
        public static int vendorId = 2131362733;
        public static int vendorsListButton = 2131362734;
        public static int versionTextContainer = 2131362735;
        public static int x3m_additional_consent = 2131362752;
        public static int x3m_child_directed_flag = 2131362753;
        public static int x3m_consent_information_container = 2131362754;
        public static int x3m_gdpr_applies = 2131362755;
        public static int x3m_has_user_consent_flag = 2131362756;
        public static int x3m_missing_integrations_view = 2131362757;
        public static int x3m_tcstring = 2131362758;
        public static int x3m_title_additional_consent_id = 2131362759;
        public static int x3m_title_child_directed_flag = 2131362760;
        public static int x3m_title_gdpr_applies_id = 2131362761;
        public static int x3m_title_has_user_consent_id = 2131362762;
        public static int x3m_title_tcstring_id = 2131362763;
        public static int x3m_title_us_privacy_flag = 2131362764;
        public static int x3m_title_us_privacy_id = 2131362765;
        public static int x3m_us_privacy = 2131362766;
        public static int x3m_us_privacy_flag = 2131362767;
        public static int xifa_id = 2131362768;
        public static int app_info_text = 2131362769;

        private id() {
        }
    }

    public static final class layout {
        public static int com_weldedor_ab_test_group = 2131558434;
        public static int com_weldedor_ab_test_item = 2131558435;
        public static int com_weldedor_in_app_network_testing_list_item = 2131558436;
        public static int com_weldedor_integration_report_item = 2131558437;
        public static int com_weldedor_layout_activity_ab_test = 2131558438;
        public static int com_weldedor_layout_activity_app_info = 2131558439;
        public static int com_weldedor_layout_activity_cmp_vendors = 2131558440;
        public static int com_weldedor_layout_activity_debugging_suite = 2131558441;
        public static int com_weldedor_layout_activity_debugging_suite_loomit = 2131558442;
        public static int com_weldedor_layout_activity_event_viewer = 2131558443;
        public static int com_weldedor_layout_activity_event_viewer_detail = 2131558444;
        public static int com_weldedor_layout_activity_in_app_network_testing = 2131558445;
        public static int com_weldedor_layout_activity_integration_report_loomit = 2131558446;
        public static int com_weldedor_layout_activity_integration_report_x3m = 2131558447;
        public static int com_weldedor_layout_activity_privacy_settings = 2131558448;
        public static int com_weldedor_layout_activity_testing_tools = 2131558449;
        public static int com_weldedor_layout_button_debugger_loomit_launch = 2131558450;
        public static int com_weldedor_layout_button_debugger_x3m_launch = 2131558451;
        public static int com_weldedor_layout_debugging_suite_container_ab_test_forced = 2131558452;
        public static int com_weldedor_layout_debugging_suite_container_selected_partner = 2131558453;
        public static int com_weldedor_layout_debugging_suite_toolbar = 2131558454;
        public static int com_weldedor_layout_event_card_view = 2131558455;
        public static int com_weldedor_layout_list_item_detail_header_view = 2131558456;
        public static int com_weldedor_layout_list_item_event_instance = 2131558457;
        public static int com_weldedor_layout_list_item_missing_partner = 2131558458;
        public static int com_weldedor_layout_list_item_partner_v2 = 2131558459;
        public static int com_weldedor_layout_list_item_success_partner = 2131558460;
        public static int com_weldedor_layout_list_item_viewer_event = 2131558461;
        public static int com_weldedor_layout_list_item_viewer_event_detail = 2131558462;
        public static int com_weldedor_layout_toolbar = 2131558463;
        public static int com_weldedor_layout_toolbar_button = 2131558464;
        public static int com_weldedor_layout_viewer_event_instance_view = 2131558465;
        public static int com_weldedor_list_item_ad_event = 2131558466;
        public static int com_weldedor_list_item_cmp_vendor = 2131558467;
        public static int com_weldedor_list_item_cpm_list_subtitle = 2131558468;
        public static int com_weldedor_list_item_detail_header = 2131558469;
        public static int com_weldedor_list_item_in_app_network = 2131558470;
        public static int com_weldedor_list_item_integration_report = 2131558471;
        public static int com_weldedor_list_item_viewer_event_detail = 2131558472;
        public static int com_weldedor_simple_list_item = 2131558473;
        public static int com_weldedor_view_tabs = 2131558474;

        private layout() {
        }
    }

    public static final class menu {
        public static int com_weldedor_menu_close = 2131689472;
        public static int com_weldedor_menu_share = 2131689473;

        private menu() {
        }
    }

    public static final class plurals {
        public static int com_weldedor_string_time_plural_hours_ago = 2131820544;
        public static int com_weldedor_string_time_plural_minutes_ago = 2131820545;
        public static int com_weldedor_string_time_plural_seconds_ago = 2131820546;

        private plurals() {
        }
    }

    public static final class string {
        public static int a_b_test_currently_forcing_group = 2131951622;
        public static int com_weldedor_missing_adapter = 2131951692;
        public static int com_weldedor_string_ab_testing_banner_restart_to_force = 2131951693;
        public static int com_weldedor_string_ab_testing_banner_restart_to_original = 2131951694;
        public static int com_weldedor_string_ab_testing_force_message = 2131951695;
        public static int com_weldedor_string_ab_testing_force_title = 2131951696;
        public static int com_weldedor_string_ab_testing_label = 2131951697;
        public static int com_weldedor_string_ab_testing_reset_message = 2131951698;
        public static int com_weldedor_string_ab_testing_undo_force_group = 2131951699;
        public static int com_weldedor_string_ac_granted = 2131951700;
        public static int com_weldedor_string_ac_not_granted = 2131951701;
        public static int com_weldedor_string_active = 2131951702;
        public static int com_weldedor_string_adapter_missing = 2131951703;
        public static int com_weldedor_string_adapter_version_label = 2131951704;
        public static int com_weldedor_string_app_info_label = 2131951705;
        public static int com_weldedor_string_app_key_label = 2131951706;
        public static int com_weldedor_string_app_version_label = 2131951707;
        public static int com_weldedor_string_bundle_id_label = 2131951708;
        public static int com_weldedor_string_button_a_b_testing = 2131951709;
        public static int com_weldedor_string_button_app_info = 2131951710;
        public static int com_weldedor_string_button_app_information = 2131951711;
        public static int com_weldedor_string_button_event_viewer = 2131951712;
        public static int com_weldedor_string_button_finish_test = 2131951713;
        public static int com_weldedor_string_button_in_app_testing = 2131951714;
        public static int com_weldedor_string_button_integration_report = 2131951715;
        public static int com_weldedor_string_button_privacy_settings = 2131951716;
        public static int com_weldedor_string_button_testing_tools = 2131951717;
        public static int com_weldedor_string_button_testing_tools_fairbid = 2131951718;
        public static int com_weldedor_string_button_testing_tools_google = 2131951719;
        public static int com_weldedor_string_button_testing_tools_levelplay = 2131951720;
        public static int com_weldedor_string_button_testing_tools_max = 2131951721;
        public static int com_weldedor_string_cancel = 2131951722;
        public static int com_weldedor_string_ccpa_flag = 2131951723;
        public static int com_weldedor_string_cd_loomit_logo = 2131951724;
        public static int com_weldedor_string_cd_navigate_back = 2131951725;
        public static int com_weldedor_string_cd_network_image = 2131951726;
        public static int com_weldedor_string_cd_x3m_logo = 2131951727;
        public static int com_weldedor_string_child_directed_flag = 2131951728;
        public static int com_weldedor_string_cmp_adapter = 2131951729;
        public static int com_weldedor_string_cmp_adapter_missing = 2131951730;
        public static int com_weldedor_string_cmp_automation = 2131951731;
        public static int com_weldedor_string_cmp_automation_disabled = 2131951732;
        public static int com_weldedor_string_cmp_automation_enabled = 2131951733;
        public static int com_weldedor_string_cmp_integration_label = 2131951734;
        public static int com_weldedor_string_consent_label = 2131951735;
        public static int com_weldedor_string_container_selected_partner_subtitle = 2131951736;
        public static int com_weldedor_string_count_not_granted_vendors = 2131951737;
        public static int com_weldedor_string_count_unsupported_vendors = 2131951738;
        public static int com_weldedor_string_debug_settings = 2131951739;
        public static int com_weldedor_string_debugging_suite_init_error = 2131951740;
        public static int com_weldedor_string_do_not_sell = 2131951741;
        public static int com_weldedor_string_ecpm = 2131951742;
        public static int com_weldedor_string_event_type_clicked = 2131951743;
        public static int com_weldedor_string_event_type_closed = 2131951744;
        public static int com_weldedor_string_event_type_created = 2131951745;
        public static int com_weldedor_string_event_type_destroyed = 2131951746;
        public static int com_weldedor_string_event_type_earned_reward = 2131951747;
        public static int com_weldedor_string_event_type_failed_request = 2131951748;
        public static int com_weldedor_string_event_type_impression = 2131951749;
        public static int com_weldedor_string_event_type_impression_error = 2131951750;
        public static int com_weldedor_string_event_type_loading = 2131951751;
        public static int com_weldedor_string_event_type_matched_request = 2131951752;
        public static int com_weldedor_string_event_type_unmatched_request = 2131951753;
        public static int com_weldedor_string_event_viewer = 2131951754;
        public static int com_weldedor_string_event_viewer_description = 2131951755;
        public static int com_weldedor_string_has_user_consent = 2131951756;
        public static int com_weldedor_string_has_user_consent_flag = 2131951757;
        public static int com_weldedor_string_iab_additional_consent = 2131951758;
        public static int com_weldedor_string_iab_addtl_copied = 2131951759;
        public static int com_weldedor_string_iab_gdpr_applies = 2131951760;
        public static int com_weldedor_string_iab_gdpr_string = 2131951761;
        public static int com_weldedor_string_iab_tcstring_copied = 2131951762;
        public static int com_weldedor_string_iab_us_privacy = 2131951763;
        public static int com_weldedor_string_ifa = 2131951764;
        public static int com_weldedor_string_in_app_testing = 2131951765;
        public static int com_weldedor_string_in_app_testing_description = 2131951766;
        public static int com_weldedor_string_in_app_testing_dialog_start_message = 2131951767;
        public static int com_weldedor_string_in_app_testing_dialog_start_test = 2131951768;
        public static int com_weldedor_string_in_app_testing_dialog_stop_message = 2131951769;
        public static int com_weldedor_string_in_app_testing_dialog_stop_test = 2131951770;
        public static int com_weldedor_string_in_app_testing_dialog_title = 2131951771;
        public static int com_weldedor_string_info_label = 2131951772;
        public static int com_weldedor_string_integration_report_label = 2131951773;
        public static int com_weldedor_string_missing_integrations_label = 2131951774;
        public static int com_weldedor_string_partner_connections = 2131951775;
        public static int com_weldedor_string_privacy_settings = 2131951776;
        public static int com_weldedor_string_reset = 2131951777;
        public static int com_weldedor_string_sdk_integrations_empty = 2131951778;
        public static int com_weldedor_string_sdk_integrations_init_failed = 2131951779;
        public static int com_weldedor_string_sdk_integrations_label = 2131951780;
        public static int com_weldedor_string_sdk_integrations_missing_init = 2131951781;
        public static int com_weldedor_string_sdk_version_label = 2131951782;
        public static int com_weldedor_string_sdk_version_text = 2131951783;
        public static int com_weldedor_string_select_network = 2131951784;
        public static int com_weldedor_string_share = 2131951785;
        public static int com_weldedor_string_start = 2131951786;
        public static int com_weldedor_string_tcf_granted = 2131951787;
        public static int com_weldedor_string_tcf_not_granted = 2131951788;
        public static int com_weldedor_string_tcf_unavailable = 2131951789;
        public static int com_weldedor_string_testing_tools = 2131951790;
        public static int com_weldedor_string_testing_tools_description = 2131951791;
        public static int com_weldedor_string_time_few_seconds_ago = 2131951792;
        public static int com_weldedor_string_title_debugging_suite = 2131951793;
        public static int com_weldedor_string_unity_package_version_label = 2131951794;
        public static int com_weldedor_string_unsupported = 2131951795;
        public static int com_weldedor_string_vendor_id = 2131951796;
        public static int com_weldedor_string_vendors_list = 2131951797;
        public static int com_weldedor_string_xifa = 2131951798;
        public static int custom_country = 2131951819;
        public static int developer_settings_label_country = 2131951825;
        public static int empty_space = 2131951844;
        public static int placement_label = 2131952112;
        public static int str_reset_ab_button = 2131952137;

        private string() {
        }
    }

    public static final class style {
        public static int DebuggingSuiteLoomitTheme = 2132017444;
        public static int DebuggingSuiteLoomitTheme_Button = 2132017445;
        public static int DebuggingSuiteLoomitTheme_Text = 2132017446;
        public static int DebuggingSuiteLoomitTheme_Text_h4 = 2132017447;
        public static int DebuggingSuiteLoomitTheme_Text_h6 = 2132017448;
        public static int DebuggingSuiteLoomitTheme_Text_h8 = 2132017449;
        public static int DebuggingSuiteTheme = 2132017450;
        public static int DebuggingSuiteTheme_Button = 2132017451;
        public static int DebuggingSuiteTheme_Text = 2132017452;
        public static int DebuggingSuiteTheme_Text_Body = 2132017453;
        public static int DebuggingSuiteTheme_Text_Chip = 2132017454;
        public static int DebuggingSuiteTheme_Text_Chip_Gray = 2132017455;
        public static int DebuggingSuiteTheme_Text_Chip_Green = 2132017456;
        public static int DebuggingSuiteTheme_Text_Chip_Red = 2132017457;
        public static int DebuggingSuiteTheme_Text_Chip_Yellow = 2132017458;
        public static int DebuggingSuiteTheme_Text_h4 = 2132017459;
        public static int DebuggingSuiteTheme_Text_h5 = 2132017460;
        public static int DebuggingSuiteTheme_Text_h6 = 2132017461;
        public static int DebuggingSuiteTheme_Text_h7 = 2132017462;
        public static int com_weldedor_android_ActionBar_TitleTextStyle = 2132018407;
        public static int com_weldedor_android_DebuggingSuite_ActionBar = 2132018408;
        public static int com_weldedor_android_DebuggingSuite_Theme = 2132018409;

        private style() {
        }
    }

    public static final class styleable {
        public static int X3MToolbar_color = 0;
        public static int X3MToolbar_showNavigationAsArrow = 1;
        public static int X3MToolbar_title = 2;
        public static int[] X3MToolbar = {2130968814, 2130969578, 2130969784};

        private styleable() {
        }
    }
}
