/*
 * Builds the localized URL for one of three page-service sections and parses the reply into a
 * title and body.
 */
package eu.jalvirix.hiengage.vfd.model;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.vfd.utils.Utils;

/**
 * Object representing a page service response.
 * <p>
 * The last URL segment selects which page content is returned.
 * </p>
 */
public class KGroupServerResponse {

    public static final int CELEBRTION = 0;
    public static final int CALENDAR = 1;
    public static final int CONFESSION = 2;

    /**
     * The base address can be overridden with the vfd.site.url system property.
     */
    private static final String URL_PREFIX = System.getProperty("vfd.site.url", "http://www.site-one.example/");
    private static final String URL_POSTFIX_celebration = "/services/page/worship-schedule/";
    private static final String URL_POSTFIX_CAL = "/services/page/calendar/";
    private static final String URL_POSTFIX_CONFESSION = "/services/page/confession-schedule/";

    public String title;

    public String body;

    public static String getUrl(int section, String lang) {
        if (lang == null) {
            lang = Utils.getLang(null);
        }

        // Only it is kept; any other language, including one from Utils.getLang, becomes en.
        if (!lang.equals("it"))
            lang = "en";

        String postfix = null;
        switch (section) {
            case CELEBRTION:
                postfix = URL_POSTFIX_celebration;
                break;
            case CALENDAR:
                postfix = URL_POSTFIX_CAL;
                break;
            case CONFESSION:
                postfix = URL_POSTFIX_CONFESSION;
                break;
        }

        // CALENDAR with lang fr gives the prefix, then en, then /services/page/calendar/.
        return URL_PREFIX + lang + postfix;
    }

    public static KGroupServerResponse fromJson(String string) {
        Gson gson = new Gson();
        // Fields absent from the JSON stay null.
        return gson.fromJson(string, KGroupServerResponse.class);
    }
}
