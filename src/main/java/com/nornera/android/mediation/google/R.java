package com.nornera.android.mediation.google;

public final class R {

    public final static class drawable {

        public final static int common_full_open_on_phone = 0x7f020087;
        public final static int common_google_signin_btn_icon_dark = 0x7f020088;
        public final static int common_google_signin_btn_icon_dark_focused = 0x7f020089;
        public final static int common_google_signin_btn_icon_dark_normal = 0x7f02008a;
        public final static int common_google_signin_btn_icon_light = 0x7f02008d;
        public final static int common_google_signin_btn_icon_light_focused = 0x7f02008e;
        public final static int common_google_signin_btn_icon_light_normal = 0x7f02008f;
        public final static int common_google_signin_btn_text_dark = 0x7f020091;
        public final static int common_google_signin_btn_text_dark_focused = 0x7f020092;
        public final static int common_google_signin_btn_text_dark_normal = 0x7f020093;
        public final static int common_google_signin_btn_text_light = 0x7f020096;
        public final static int common_google_signin_btn_text_light_focused = 0x7f020097;
        public final static int common_google_signin_btn_text_light_normal = 0x7f020098;
        public final static int ilm_actionbar_minibrowser_logo = 0x7f0200f2;
        public final static int ilm_background_ad = 0x7f0200f3;
        public final static int ilm_background_button = 0x7f0200f4;
        public final static int ilm_balloon = 0x7f0200f5;
        public final static int ilm_button_close_box = 0x7f0200f6;
        public final static int ilm_button_close_box_normal = 0x7f0200f7;
        public final static int ilm_button_close_box_pressed = 0x7f0200f8;
        public final static int ilm_button_close_normal = 0x7f0200f9;
        public final static int ilm_button_close_route = 0x7f0200fa;
        public final static int ilm_button_close_route_pressed = 0x7f0200fb;
        public final static int ilm_button_native_focused = 0x7f0200fc;
        public final static int ilm_button_native_normal = 0x7f0200fd;
        public final static int ilm_button_native_pressed = 0x7f0200fe;
        public final static int ilm_button_reached_goal = 0x7f0200ff;
        public final static int ilm_button_reached_goal_normal = 0x7f020100;
        public final static int ilm_button_reached_goal_pressed = 0x7f020101;
        public final static int ilm_button_route = 0x7f020102;
        public final static int ilm_button_route_normal = 0x7f020103;
        public final static int ilm_button_route_pressed = 0x7f020104;
        public final static int ilm_discount_percentage = 0x7f020105;
        public final static int ilm_interstitial_ad_close_button = 0x7f020106;
        public final static int ilm_interstitial_ad_close_button_normal = 0x7f020107;
        public final static int ilm_interstitial_ad_close_button_pressed = 0x7f020108;
        public final static int ilm_native_ad_large_icon_placeholder = 0x7f020109;
        public final static int ilm_native_ad_large_placeholder = 0x7f02010a;
        public final static int ilm_native_ad_small_icon_placeholder = 0x7f02010b;
        public final static int ilm_navigation_arrow_icon = 0x7f02010c;
        public final static int ilm_navigation_icon = 0x7f02010d;
        public final static int ilm_smart_banner_texture = 0x7f02010e;
        public final static int ilm_smart_banner_texture_tile = 0x7f02010f;
    }

    public final static class attr {

        public final static int adSizes = 0x7f010022;

        public final static int adUnitId = 0x7f010023;

        public final static int adSize = 0x7f010021;

        public final static int buttonSize = 0x7f01018c;
        public final static int colorScheme = 0x7f01018d;
        public final static int scopeUris = 0x7f01018e;
        public final static int ilmAdType = 0x7f0101df;
        public final static int ilmAdUnitId = 0x7f0101de;
        public final static int ilmCloseButtonGravity = 0x7f0101e1;
        public final static int ilmCloseButtonPadding = 0x7f0101e2;
        public final static int ilmTitleTextStyle = 0x7f0101e3;
        public final static int ilmDescriptionTextStyle = 0x7f0101e4;
        public final static int ilmHighlightTextStyle = 0x7f0101e5;
        public final static int ilmButtonTextStyle = 0x7f0101e6;
        public final static int ilmOfferTextStyle = 0x7f0101e7;
        public final static int ilmExpirationTextStyle = 0x7f0101e8;
        public final static int ilmBackgroundButton = 0x7f0101e9;
        public final static int ilmCloseEnabled = 0x7f0101e0;
        public final static int ilmLoadOnAttach = 0x7f0101dd;
        public final static int circleCrop = 0x7f010120;
        public final static int imageAspectRatio = 0x7f01011f;
        public final static int imageAspectRatioAdjust = 0x7f01011e;
        public final static int ilmStoreColor = 0x7f010112;
        public final static int ilmHighlightColor = 0x7f010113;
        public final static int ilmTextColor = 0x7f010114;
        public final static int ilmRouteColor = 0x7f010115;
        public final static int ilmHallColor = 0x7f010116;
        public final static int ilmBalloonLayout = 0x7f010117;
        public final static int ilmCloseButton = 0x7f010118;
    }

    public final static class dimen {

        public final static int ilm_margin = 0x7f0a00a8;

        public final static int ilm_button_height = 0x7f0a00a5;
        public final static int ilm_icon_small = 0x7f0a00a7;
        public final static int ilm_icon_big = 0x7f0a00a6;
        public final static int ilm_margin_small = 0x7f0a00aa;
        public final static int ilm_margin_large = 0x7f0a00a9;

    }

    public final static class color {

        public final static int ilm_black_translucent = 0x7f0f0083;
        public final static int ilm_gray_dark = 0x7f0f0086;
        public final static int ilm_gray_background = 0x7f0f0084;
        public final static int ilm_gray_balloon = 0x7f0f0085;
        public final static int ilm_gray_foreground = 0x7f0f0087;
        public final static int ilm_green_highlight = 0x7f0f0088;
        public final static int ilm_native_button = 0x7f0f0117;
        public final static int ilm_native_button_normal = 0x7f0f008a;
        public final static int ilm_native_button_pressed = 0x7f0f008b;
        public final static int ilm_native_button_focused = 0x7f0f0089;

        public final static int common_google_signin_btn_text_dark_default = 0x7f0f0049;
        public final static int common_google_signin_btn_text_dark_disabled = 0x7f0f004a;
        public final static int common_google_signin_btn_text_dark_focused = 0x7f0f004b;
        public final static int common_google_signin_btn_text_dark_pressed = 0x7f0f004c;
        public final static int common_google_signin_btn_text_light_default = 0x7f0f004d;
        public final static int common_google_signin_btn_text_light_disabled = 0x7f0f004e;
        public final static int common_google_signin_btn_text_light_focused = 0x7f0f004f;
        public final static int common_google_signin_btn_text_light_pressed = 0x7f0f0050;
        public final static int common_google_signin_btn_text_light = 0x7f0f0113;
        public final static int common_google_signin_btn_text_dark = 0x7f0f0112;
    }

    public final static class id {

        public final static int ilm_call_to_action = 0x7f100005;
        public final static int ilm_description = 0x7f100006;
        public final static int ilm_expiration = 0x7f100007;
        public final static int ilm_highlight = 0x7f100008;
        public final static int ilm_icon = 0x7f100009;
        public final static int ilm_image = 0x7f10000a;
        public final static int ilm_native_ad = 0x7f10000b;
        public final static int ilm_offer = 0x7f10000c;
        public final static int ilm_private_id_placeholder = 0x7f10000d;
        public final static int ilm_private_id_recycled = 0x7f10000e;
        public final static int ilm_private_id_request = 0x7f10000f;
        public final static int ilm_private_id_request_listener = 0x7f100010;
        public final static int ilm_private_id_url = 0x7f100011;
        public final static int ilm_private_id_user_listener = 0x7f100012;
        public final static int ilm_title = 0x7f100013;

        public final static int auto = 0x7f100034;
        public final static int bottom = 0x7f100035;
        public final static int center = 0x7f100036;
        public final static int none = 0x7f100023;
        public final static int left = 0x7f10003b;
        public final static int right = 0x7f10003c;
        public final static int top = 0x7f10003e;
        public final static int standard = 0x7f100070;
        public final static int wide = 0x7f100071;
        public final static int icon_only = 0x7f10006f;
        public final static int dark = 0x7f100072;
        public final static int light = 0x7f100073;
        public final static int display_fullscreen = 0x7f100087;
        public final static int display_banner_tablet = 0x7f100086;
        public final static int display_banner_medium_rectangle = 0x7f100083;
        public final static int display_fullscreen_tablet = 0x7f100089;
        public final static int display_smart_banner = 0x7f10008b;
        public final static int display_banner_large = 0x7f100082;
        public final static int display_fullscreen_landscape = 0x7f100088;
        public final static int display_fullscreen_tablet_landscape = 0x7f10008a;
        public final static int display_banner_small = 0x7f100084;
        public final static int display_tile = 0x7f10008c;
        public final static int display_banner_small_landscape = 0x7f100085;
        public final static int display_banner_full_iab = 0x7f100081;
        public final static int native_large = 0x7f10008d;
        public final static int native_small = 0x7f10008f;
        public final static int native_offer = 0x7f10008e;
        public final static int adjust_width = 0x7f10005b;
        public final static int adjust_height = 0x7f10005a;
        public final static int ilm_action_share = 0x7f100239;
        public final static int ilm_action_open_browser = 0x7f10023a;

    }

    public final static class integer {

        public final static int google_play_services_version = 0x7f0e0006;

    }

    public final static class layout {

        public final static int ilm_balloon = 0x7f040068;
        public final static int ilm_close_route = 0x7f040069;

    }

    public final static class menu {

        public final static int ilm_mini_browser_menu = 0x7f110005;

    }

    public final static class string {

        public final static int common_google_play_services_enable_button = 0x7f09002a;
        public final static int common_google_play_services_enable_text = 0x7f09002b;
        public final static int common_google_play_services_enable_title = 0x7f09002c;
        public final static int common_google_play_services_install_button = 0x7f09002d;
        public final static int common_google_play_services_install_text = 0x7f09002e;
        public final static int common_google_play_services_install_title = 0x7f09002f;
        public final static int common_google_play_services_notification_ticker = 0x7f090030;
        public final static int common_google_play_services_unknown_issue = 0x7f090031;
        public final static int common_google_play_services_unsupported_text = 0x7f090032;
        public final static int common_google_play_services_update_button = 0x7f090033;
        public final static int common_google_play_services_update_text = 0x7f090034;
        public final static int common_google_play_services_update_title = 0x7f090035;
        public final static int common_google_play_services_updating_text = 0x7f090036;
        public final static int common_google_play_services_wear_update_text = 0x7f090037;
        public final static int common_open_on_phone = 0x7f090038;
        public final static int common_signin_button_text = 0x7f090039;
        public final static int common_signin_button_text_long = 0x7f09003a;
        
        
        public final static int accept = 0x7f090013;
        public final static int create_calendar_message = 0x7f09003b;
        public final static int create_calendar_title = 0x7f09003c;
        public final static int debug_menu_ad_information = 0x7f09003d;
        public final static int debug_menu_creative_preview = 0x7f09003e;
        public final static int debug_menu_title = 0x7f09003f;
        public final static int debug_menu_troubleshooting = 0x7f090040;
        public final static int decline = 0x7f090041;
        public final static int ilm_error_different_floors = 0x7f090143;
        public final static int ilm_error_graph_not_found = 0x7f090144;
        public final static int ilm_goal_reached = 0x7f090145;
        public final static int ilm_store_image_dialog_message = 0x7f090146;
        public final static int ilm_store_image_dialog_title = 0x7f090147;
        public final static int ilm_store_image_notification_action = 0x7f090148;
        public final static int ilm_store_image_notification_summary = 0x7f090149;
        public final static int ilm_store_image_notification_title = 0x7f09014a;
        public final static int ilm_store_image_toast_downloading = 0x7f09014b;
        public final static int ilm_store_image_toast_failure = 0x7f09014c;
        public final static int ilm_store_image_toast_not_granted_permission = 0x7f09014d;
        public final static int ilm_store_image_toast_successful = 0x7f09014e;
        public final static int store_picture_message = 0x7f090045;
        public final static int store_picture_title = 0x7f090046;
        public final static int ilm_description = 0x7f0901de;
        public final static int ilm_expiration = 0x7f0901df;
        public final static int ilm_highlight = 0x7f0901e0;
        public final static int ilm_icon = 0x7f0901e1;
        public final static int ilm_offer = 0x7f0901e4;
        public final static int ilm_text_button = 0x7f0901e5;
        public final static int ilm_title = 0x7f0901e6;
        public final static int ilm_menu_open_browser = 0x7f0901e2;
        public final static int ilm_menu_share = 0x7f0901e3;

    }

    public final static class style {

        public final static int Theme_IAPTheme = 0x7f0b0171;
        public final static int Widget_NorneRa_NativeAd = 0x7f0b01ca;
        public final static int Widget_NorneRa_NativeAd_Description = 0x7f0b01cc;
        public final static int Widget_NorneRa_NativeAd_Expiration = 0x7f0b01cd;
        public final static int Widget_NorneRa_NativeAd_Highlight = 0x7f0b01ce;
        public final static int Widget_NorneRa_NativeAd_Offer = 0x7f0b01cf;
        public final static int Widget_NorneRa_NativeAd_ButtonText = 0x7f0b01cb;
        public final static int Widget_NorneRa_NativeAd_Title = 0x7f0b01d0;
        public final static int TextAppearance_NorneRa_ActionBar_Title = 0x7f0b0024;
        public final static int Theme_NorneRa_ActionBar = 0x7f0b0025;
        public final static int Theme_NorneRa_NoActionBar = 0x7f0b0026;
        public final static int Theme_NorneRa_NoActionBar_Fullscreen = 0x7f0b0027;
        public final static int Widget_NorneRa_ActionBar = 0x7f0b0028;

    }

    public final static class styleable {

        public static final int AdsAttrs[] = {
            R.attr.adSize, R.attr.adSizes, R.attr.adUnitId
        };

        public final static int AdsAttrs_adSize = 0x00000000;
        public final static int AdsAttrs_adSizes = 0x00000001;
        public final static int AdsAttrs_adUnitId = 0x00000002;

        public static final int SignInButton[] = {
                R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris
        };

        public final static int SignInButton_buttonSize = 0x00000000;
        public final static int SignInButton_colorScheme = 0x00000001;
        public final static int SignInButton_scopeUris = 0x00000002;

        public static final int ilmAdView[] = {
                R.attr.ilmLoadOnAttach, R.attr.ilmAdUnitId
        };

        public final static int ilmAdView_ilmLoadOnAttach = 0x00000000;
        public final static int ilmAdView_ilmAdUnitId = 0x00000001;

        public static final int ilmBaseAdView[] = {
                R.attr.ilmAdType, R.attr.ilmCloseEnabled, R.attr.ilmCloseButtonGravity, R.attr.ilmCloseButtonPadding,
                R.attr.ilmTitleTextStyle, R.attr.ilmDescriptionTextStyle, R.attr.ilmHighlightTextStyle,
                R.attr.ilmButtonTextStyle, R.attr.ilmOfferTextStyle, R.attr.ilmExpirationTextStyle,
                R.attr.ilmBackgroundButton
        };

        public final static int ilmBaseAdView_ilmAdType = 0x00000000;
        public final static int ilmBaseAdView_ilmCloseEnabled = 0x00000001;
        public final static int ilmBaseAdView_ilmCloseButtonGravity = 0x00000002;
        public final static int ilmBaseAdView_ilmCloseButtonPadding = 0x00000003;
        public final static int ilmBaseAdView_ilmTitleTextStyle = 0x00000004;
        public final static int ilmBaseAdView_ilmDescriptionTextStyle = 0x00000005;
        public final static int ilmBaseAdView_ilmHighlightTextStyle = 0x00000006;
        public final static int ilmBaseAdView_ilmButtonTextStyle = 0x00000007;
        public final static int ilmBaseAdView_ilmOfferTextStyle = 0x00000008;
        public final static int ilmBaseAdView_ilmExpirationTextStyle = 0x00000009;
        public final static int ilmBaseAdView_ilmBackgroundButton = 0x0000000a;

        public final static int[] LoadingImageView = {
            R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop
        };
        public final static int LoadingImageView_imageAspectRatioAdjust = 0x00000000;
        public final static int LoadingImageView_imageAspectRatio = 0x00000001;
        public final static int LoadingImageView_circleCrop = 0x00000002;

        public static final int IndoorMapView[] = {
                R.attr.ilmStoreColor, R.attr.ilmHighlightColor, R.attr.ilmTextColor, R.attr.ilmRouteColor,
                R.attr.ilmHallColor, R.attr.ilmBalloonLayout, R.attr.ilmCloseButton
        };

        public final static int IndoorMapView_ilmHallColor = 0x00000004;
        public final static int IndoorMapView_ilmBalloonLayout = 0x00000005;
        public final static int IndoorMapView_ilmCloseButton = 0x00000006;
        public final static int IndoorMapView_ilmStoreColor = 0x00000000;
        public final static int IndoorMapView_ilmHighlightColor = 0x00000001;
        public final static int IndoorMapView_ilmTextColor = 0x00000002;
        public final static int IndoorMapView_ilmRouteColor = 0x00000003;

    }
}
