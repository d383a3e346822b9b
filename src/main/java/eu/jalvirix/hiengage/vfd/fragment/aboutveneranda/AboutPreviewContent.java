/*
 * Defines a fixed set of three about-preview entries, built once in a static initializer. They are
 * exposed both as an ordered list and as a map keyed by id. Each entry pairs an integer id with a
 * string resource for its caption.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import eu.jalvirix.hiengage.vfd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static content of the "about" preview thumbnails.
 */
public class AboutPreviewContent {

    /**
     * Ids are added in the order 0, 1, 2, so each id also equals the entry's index in ITEMS.
     */
    public static final int COS_E_VENERANDA = 0;
    public static final int ADOTTA_UNA_GUGLIA = 1;
    public static final int ARCHIVIO = 2;
    /**
     * The preview items.
     */
    public static List<AboutPreviewItem> ITEMS = new ArrayList<AboutPreviewItem>();

    /**
     * The preview items, by ID.
     */
    public static Map<Integer, AboutPreviewItem> ITEM_MAP = new HashMap<Integer, AboutPreviewItem>();

    static {
        addItem(new AboutPreviewItem(COS_E_VENERANDA, R.string.about_veneranda_thumb_cosa_e, "assets://tmp_imgs/img_big_1.jpg"));
        addItem(new AboutPreviewItem(ADOTTA_UNA_GUGLIA, R.string.vfd_menu_section_adotta, "assets://tmp_imgs/img_big_2.jpg"));
        addItem(new AboutPreviewItem(ARCHIVIO, R.string.about_veneranda_thumb_archivio, "assets://tmp_imgs/img_big_3.jpg"));
    }

    /**
     * Adds to both collections so that they stay in step. A duplicate id would append a second
     * list entry but replace the earlier map entry.
     */
    private static void addItem(AboutPreviewItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * An item representing a piece of content.
     */
    public static class AboutPreviewItem {
        public int id;
        public int captionResource;

        public AboutPreviewItem(int id, int captionResource, String imageURL) {
            this.id = id;
            this.captionResource = captionResource;
        }
    }
}
