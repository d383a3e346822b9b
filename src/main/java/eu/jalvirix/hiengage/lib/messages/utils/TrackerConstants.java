/*
 * String constants naming tracked event types such as detail views, shares, button presses and
 * audio playback.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

public class TrackerConstants {
    public static final String DETAIL_VIEW = "detail_viewed";
    public static final String NOTIFICATION_CLICK = "click_on_notification";
    public static final String SHARED = "shared";
    public static final String EX_ACTION = "external_action";
    public static final String BT_PRESS = "button_plus_press";
    public static final String UI_ACTION = "ui_action";
    public static final String AUDIO_PLAY = "playing_audio";
    public static final String BG_ACTION = "bg_action";
}
