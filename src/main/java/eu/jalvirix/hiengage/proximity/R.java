package eu.jalvirix.hiengage.proximity;

public final class R {
    public static final class attr {
        /**  The aspect ratio to set for the image, as width:height. This may be a string of the form
 "width:height", indicating an explicit aspect ratio, or "intrinsic" to use the intrinsic
 aspect ratio of the image, as determined by {@code Drawable.getIntrinsicWidth()} and
 {@code Drawable.getInstrinsicHeight()}.
 <p>This may be used in combination with either or both of {@code adjustViewBounds}
 and {@code adjustViewSize}.
         */
        public static final int imageAspectRatio=0x7f010064;
        /** Whether to adjust the bounds of this view to preserve the original aspect ratio of the
 drawable.
         */
        public static final int imageAspectRatioAdjust=0x7f010063;
        /** Whether to apply a circle crop to the image resource.
         */
        public static final int circleCrop=0x7f010065;
        public static final int mapType=0x7f010066;
        public static final int cameraBearing=0x7f010067;
        /** the target latitude of the camera target.
         */
        public static final int cameraTargetLat=0x7f010068;
        /** the target longitude of the camera target.
         */
        public static final int cameraTargetLng=0x7f010069;
        /**  the tilt of the camera.
         */
        public static final int cameraTilt=0x7f01006a;
        public static final int cameraZoom=0x7f01006b;
        public static final int liteMode=0x7f01006c;
        public static final int uiCompass=0x7f01006d;
        public static final int uiRotateGestures=0x7f01006e;
        public static final int uiScrollGestures=0x7f01006f;
        public static final int uiTiltGestures=0x7f010070;
        public static final int uiZoomControls=0x7f010071;
        public static final int uiZoomGestures=0x7f010072;
        public static final int useViewLifecycle=0x7f010073;
        public static final int zOrderOnTop=0x7f010074;
        public static final int uiMapToolbar=0x7f010075;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f0200a4;
        public static final int common_ic_googleplayservices=0x7f0200a5;
        public static final int common_signin_btn_icon_dark=0x7f0200a6;
        public static final int common_signin_btn_icon_disabled_dark=0x7f0200a7;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f0200a8;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f0200a9;
        public static final int common_signin_btn_icon_disabled_light=0x7f0200aa;
        public static final int common_signin_btn_icon_focus_dark=0x7f0200ab;
        public static final int common_signin_btn_icon_focus_light=0x7f0200ac;
        public static final int common_signin_btn_icon_light=0x7f0200ad;
        public static final int common_signin_btn_icon_normal_dark=0x7f0200ae;
        public static final int common_signin_btn_icon_normal_light=0x7f0200af;
        public static final int common_signin_btn_icon_pressed_dark=0x7f0200b0;
        public static final int common_signin_btn_icon_pressed_light=0x7f0200b1;
        public static final int common_signin_btn_text_dark=0x7f0200b2;
        public static final int common_signin_btn_text_disabled_dark=0x7f0200b3;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f0200b4;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f0200b5;
        public static final int common_signin_btn_text_disabled_light=0x7f0200b6;
        public static final int common_signin_btn_text_focus_dark=0x7f0200b7;
        public static final int common_signin_btn_text_focus_light=0x7f0200b8;
        public static final int common_signin_btn_text_light=0x7f0200b9;
        public static final int common_signin_btn_text_normal_dark=0x7f0200ba;
        public static final int common_signin_btn_text_normal_light=0x7f0200bb;
        public static final int common_signin_btn_text_pressed_dark=0x7f0200bc;
        public static final int common_signin_btn_text_pressed_light=0x7f0200bd;
        public static final int powered_by_google_dark=0x7f02015b;
        public static final int powered_by_google_light=0x7f02015c;
    }
    public static final class styleable {
        public static final int[] LoadingImageView={
            0x7f010063,  0x7f010064,  0x7f010065
        };
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int LoadingImageView_circleCrop=2;
        public static final int[] MapAttrs={
            0x7f010066,  0x7f010067,  0x7f010068,  0x7f010069,
            0x7f01006a,  0x7f01006b,  0x7f01006c,  0x7f01006d,
            0x7f01006e,  0x7f01006f,  0x7f010070,  0x7f010071,
            0x7f010072,  0x7f010073,  0x7f010074,  0x7f010075
        };
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_liteMode=6;
        public static final int MapAttrs_uiCompass=7;
        public static final int MapAttrs_uiRotateGestures=8;
        public static final int MapAttrs_uiScrollGestures=9;
        public static final int MapAttrs_uiTiltGestures=10;
        public static final int MapAttrs_uiZoomControls=11;
        public static final int MapAttrs_uiZoomGestures=12;
        public static final int MapAttrs_useViewLifecycle=13;
        public static final int MapAttrs_zOrderOnTop=14;
        public static final int MapAttrs_uiMapToolbar=15;
    }
    public static final class id {
        public static final int adjust_height=0x7f100033;
        public static final int adjust_width=0x7f100034;
        public static final int hybrid=0x7f100035;
        public static final int none=0x7f100013;
        public static final int normal=0x7f10000f;
        public static final int satellite=0x7f100036;
        public static final int terrain=0x7f100037;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f07000a;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f0f0036;
        public static final int common_signin_btn_dark_text_default=0x7f0f0037;
        public static final int common_signin_btn_dark_text_disabled=0x7f0f0038;
        public static final int common_signin_btn_dark_text_focused=0x7f0f0039;
        public static final int common_signin_btn_dark_text_pressed=0x7f0f003a;
        public static final int common_signin_btn_default_background=0x7f0f003b;
        public static final int common_signin_btn_light_text_default=0x7f0f003c;
        public static final int common_signin_btn_light_text_disabled=0x7f0f003d;
        public static final int common_signin_btn_light_text_focused=0x7f0f003e;
        public static final int common_signin_btn_light_text_pressed=0x7f0f003f;
        public static final int common_signin_btn_text_dark=0x7f0f00b2;
        public static final int common_signin_btn_text_light=0x7f0f00b3;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name=0x7f0b012a;
        public static final int auth_google_play_services_client_google_display_name=0x7f0b012b;
        public static final int common_android_wear_notification_needs_update_text=0x7f0b000d;
        public static final int common_android_wear_update_text=0x7f0b000e;
        public static final int common_android_wear_update_title=0x7f0b000f;
        public static final int common_google_play_services_api_unavailable_text=0x7f0b0010;
        public static final int common_google_play_services_enable_button=0x7f0b0011;
        public static final int common_google_play_services_enable_text=0x7f0b0012;
        public static final int common_google_play_services_enable_title=0x7f0b0013;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0b0014;
        public static final int common_google_play_services_install_button=0x7f0b0015;
        public static final int common_google_play_services_install_text_phone=0x7f0b0016;
        public static final int common_google_play_services_install_text_tablet=0x7f0b0017;
        public static final int common_google_play_services_install_title=0x7f0b0018;
        public static final int common_google_play_services_invalid_account_text=0x7f0b0019;
        public static final int common_google_play_services_invalid_account_title=0x7f0b001a;
        public static final int common_google_play_services_needs_enabling_title=0x7f0b001b;
        public static final int common_google_play_services_network_error_text=0x7f0b001c;
        public static final int common_google_play_services_network_error_title=0x7f0b001d;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0b001e;
        public static final int common_google_play_services_notification_ticker=0x7f0b001f;
        public static final int common_google_play_services_sign_in_failed_text=0x7f0b0020;
        public static final int common_google_play_services_sign_in_failed_title=0x7f0b0021;
        public static final int common_google_play_services_unknown_issue=0x7f0b0022;
        public static final int common_google_play_services_unsupported_text=0x7f0b0023;
        public static final int common_google_play_services_unsupported_title=0x7f0b0024;
        public static final int common_google_play_services_update_button=0x7f0b0025;
        public static final int common_google_play_services_update_text=0x7f0b0026;
        public static final int common_google_play_services_update_title=0x7f0b0027;
        public static final int common_google_play_services_updating_text=0x7f0b0028;
        public static final int common_google_play_services_updating_title=0x7f0b0029;
        public static final int common_open_on_phone=0x7f0b002a;
        public static final int common_signin_button_text=0x7f0b002b;
        public static final int common_signin_button_text_long=0x7f0b002c;

        public static final int app_name=0x7f0b0127;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0e000a;
    }
}
