/*
 * Reads string settings from the DbMesgHandler instance, with enum overloads that turn a constant
 * into its key.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;

public class RemoteSettings {

    /**
     * retrieves a setting from settings where property setting(key,value)
     *
     * @param cntx
     * @param key
     * @return the value for the key ,null otherwise
     */
    public static String get(Context cntx, String key) {
        return DbMesgHandler.getInstance(cntx).getSettings(key);
    }

    /**
     * The key is the constant's name exactly, so renaming a constant changes which setting is
     * read.
     */
    public static String get(Context cntx, General key) {
        return DbMesgHandler.getInstance(cntx).getSettings(key.name());
    }

    /**
     * Appends an underscore and the value of Utils.getLangBinary(). If that returned "en",
     * ticketLink would read the key "ticketLink_en".
     */
    public static String get(Context cntx, Localized key) {
        String lang = Utils.getLangBinary();
        String stringKey = key.name() + "_" + lang;
        return get(cntx, stringKey);
    }

    public static String getTicketLink(Context cntx) {

        return get(cntx, Localized.ticketLink);
    }

    public static enum General {
        artStoriesLink_a,
        duomo_link,
        worship_service,
        calendar_service,
        available_lang,
        video_base_url,
        weather_service
    }

    public static enum Localized {
        getYourSpire, spireGiveNow, aboutVenInfo, ticketLink, spireServices, welcome, location_time, welcWeather
    }
}
