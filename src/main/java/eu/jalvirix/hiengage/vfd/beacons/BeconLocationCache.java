package eu.jalvirix.hiengage.vfd.beacons;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a beacon code to the location of its POI messages: a message of category "museumPOI"
 * places the code in SUBSECTION_LOCATION_MUSEUM (0x21), and so on. Found locations are kept.
 */
public class BeconLocationCache {
    private static final String POI_SUFFIX = "POI";

    private final DbMesgHandler dbh;
    private final Map<String, Integer> cache = new HashMap<>();

    public BeconLocationCache(Context cntx) {
        dbh = DbMesgHandler.getInstance(cntx);
    }

    /**
     * @return the location id (0x21..0x24), or LeftDrawerMenuItems.LOCATION_UNKNOWN (below 1)
     */
    public int getLocationForCode(String code) {
        Integer cached = cache.get(code);
        if (cached != null)
            return cached;
        int location = LeftDrawerMenuItems.LOCATION_UNKNOWN;
        for (String msgId : dbh.getIdMsgByCode(code)) {
            try {
                HiEngageMessage msg = dbh.getMessageByID(msgId);
                String category = msg.getCategory();
                if (category != null && category.endsWith(POI_SUFFIX)) {
                    location = LeftDrawerMenuItems.getLocationFromInfofield(
                            category.substring(0, category.length() - POI_SUFFIX.length()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (location >= 1) {
                cache.put(code, location);
                break;
            }
        }
        return location;
    }
}
