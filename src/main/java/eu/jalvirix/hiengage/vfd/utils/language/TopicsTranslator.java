/*
 * Maps an event topic tag to a localized display string through a fixed tag-to-resource switch,
 * and falls back to the raw tag when the tag has no resource.
 */
package eu.jalvirix.hiengage.vfd.utils.language;

import android.content.res.Resources;

import eu.jalvirix.hiengage.vfd.R;

public class TopicsTranslator {

    /**
     * Known tags return the string resource for the current Resources configuration, so "music"
     * gives the text of event_tag_music. Any other tag, such as "sports", is returned unchanged. A
     * null tag throws NullPointerException at the switch on String.
     */
    public static String translate(Resources res, String tag) {
        String translated = null;
        int Idstring = -1;
        switch (tag) {
            case "music":
                Idstring = R.string.event_tag_music;
                break;
            case "bells":
                Idstring = R.string.event_tag_bells;
                break;
            case "inauguration":
                Idstring = R.string.event_tag_inauguration;
                break;
            case "church":
                Idstring = R.string.event_tag_curch;
                break;
            case "prose":
                Idstring = R.string.event_tag_prose;
                break;
            case "expo":
                Idstring = R.string.event_tag_expo;
                break;
            case "barcone":
                Idstring = R.string.event_tag_barcone;
                break;
            case "shop":
                Idstring = R.string.event_tag_shop;
                break;
            case "video":
                Idstring = R.string.event_tag_video;
                break;
            default:

        }
        // The value -1 marks that no case matched, because Android resource ids are positive.
        if (Idstring > -1) {
            return res.getString(Idstring);
        }
        translated = tag;
        switch (tag) {
            case "expo":
            case "shop":
            case "barcone":
            case "video":
                translated = tag;

        }
        return translated;
    }


}
