/*
 * Holds the fixed screen names passed to Google Analytics and maps numeric section ids to those
 * names. The constants are plain strings sent as screen names, so changing a value renames that
 * screen in newly collected data. getGadTagForSection turns a section id into one of these names,
 * and an unmatched id gives an empty string.
 */
package eu.jalvirix.hiengage.vfd.utils.logs;

/**
 * Screen names sent to Google Analytics.
 * The keys might be used by external queries on the analytics data,
 * so change them with care.
 */

public class GAStrings {

    public static final String BEACON_DIALOG = "Beacon Popup";

    public static final String SECTION_HOME = "Home";

    public static final String SECTION_AGENDA = "Agenda";

    public static final String SECTION_MAPS = "Map List";

    public static final String SECTION_TICKETS = "Tickets";

    public static final String SECTION_ADOTTA = "Adotta";

    public static final String SECTION_RISTORO = "Ristoro";

    public static final String SECTION_CREDITS = "Credits";

    public static final String SECTION_SETTINGS = "Settings Menu";

    public static final String SECTION_GENERAL_MAP = "General Map";

    public static final String LEFT_MENU = "Menu";

    public static final String EVENT_DETAIL = "Evento";

    public static final String POI_DETAIL = "POI";

    public static final String TRAVEL_NOTES = "Travel Notes";

    public static final String AR_SCROLL = "Realtà aumentata (panorama)";

    public static final String AR_VISUAL = "Realtà aumentata (visuale)";

    public static final String EXTRA_CONTENT_IMAGES = "Contenuti Extra (Foto)";

    public static final String EXTRA_CONTENT_AUDIO = "Contenuti Extra (Audio)";

    /**
     * The leading space is part of the sent value, so keep it when matching this name in analytics
     * data.
     */
    public static final String EXPERIENCE_MAP = " Experience - Mappa";

    /**
     * This value also starts with a space that is sent as part of the screen name.
     */
    public static final String PURCHASE_PROMT = " Proposta Acquisto";

    public static final String SIGNUP = "Registrazione";

    public static final String LOGIN_LANDING = "Landing";

    public static final String LOGIN_MAIL = "Login con Email";

    public static final String FOGOT_PASS = "Dimenticato password";

    public static final String EDIT_INTERESTS = "Modifica Interessi";

    public static final String SETTING_FONT_SIZE = "Dimensioni Font";

    public static final String SETTINGS_EDIT_PTOFILE = "Modifica Profilo";

    public static final String TUTORIAL_MUSEUM_TOUR_DURATION = "Tutorial Tour Museo";

    public static final String TUTORIAL_EXPERIENCE = "Tutorial Experience";


    /**
     * Returns the analytics tag for the given section id, or an empty string.
     */
    public static String getGadTagForSection(int position) {
        // Only seven ids map to a named section: 16, 48, 96, 112, 128, 176 and 192. For example,
        // 48 gives "Agenda" and 192 gives "General Map". The explicit empty cases behave exactly
        // like the default, so any other id, such as 64 or 33, gives "".
        String gadTag;
        switch (position) {
            case 16:
                gadTag = GAStrings.SECTION_HOME;
                break;
            case 48:
                gadTag = GAStrings.SECTION_AGENDA;
                break;
            case 64:
                gadTag = "";
                break;
            case 80:
                gadTag = "";
                break;
            case 96:
                gadTag = GAStrings.SECTION_MAPS;
                break;
            case 112:
                gadTag = GAStrings.SECTION_TICKETS;
                break;
            case 128:
                gadTag = GAStrings.SECTION_ADOTTA;
                break;
            case 32:
                gadTag = "";
                break;
            case 144:
                gadTag = "";
                break;
            case 176:
                gadTag = GAStrings.SECTION_CREDITS;
                break;
            case 192:
                gadTag = GAStrings.SECTION_GENERAL_MAP;
                break;
            case 33:
                gadTag = "";
                break;
            case 34:
                gadTag = "";
                break;
            case 35:
                gadTag = "";
                break;
            case 36:
                gadTag = "";
                break;
            // Unlisted ids, including negative ones, end up here, so the method never returns
            // null.
            default:
                gadTag = "";
                break;
        }
        return gadTag;
    }

}
