/*
 * Defines the left menu as an ordered list of sections, each with an id, a color resource, a
 * caption string resource and a list of subsections. build creates six sections in display order,
 * each with no subsections, and getMenuItems returns a fresh list from it on every call.
 */
package eu.jalvirix.hiengage.vfd.fragment.menu;

import android.content.Context;

import eu.jalvirix.hiengage.vfd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Left menu structure: the top sections and their subsections.
 * The order of the assigned data is the position in the menu.
 */
public class NavigationMenuLetStructure {

    private Context cntx;

    public NavigationMenuLetStructure(Context cntx) {
        this.cntx = cntx;
    }

    public List<Section> getMenuItems(){
        List<Section> oSelections = build();
        return oSelections;
    }

    /**
     * Static and rebuilt per call, so callers may reorder or modify the returned list without
     * affecting later calls.
     */
    private static List<Section> build(){
        List<Section> oSelections = new ArrayList<Section>();

        // === build the left menu structure ====
        oSelections.add(new Section(16, R.color.vfd_menu_section_home, R.string.vfd_menu_section_home));
        oSelections.add(new Section(128, R.color.vfd_menu_section_adotta, R.string.vfd_menu_section_adotta));
        oSelections.add(new Section(80, R.color.vfd_menu_section_about, R.string.vfd_menu_section_about));
        oSelections.add(new Section(144, R.color.vfd_menu_section_store, R.string.vfd_menu_section_store));
        oSelections.add(new Section(64, R.color.vfd_menu_section_settings, R.string.vfd_menu_section_settings));
        oSelections.add(new Section(176, R.color.vfd_menu_section_settings, R.string.vfd_menu_section_credits));

        return oSelections;
    }

    /*
    *   Section
    */
    public static class Section{
        public int sectionId;
        /**
         * Starts empty in the constructor and grows only through add, which checks membership
         * first.
         */
        public ArrayList<Subsection> subsections;
        public int color;
        public int caption;

        public Section(int sectionId, int color, int caption) {
            this.sectionId = sectionId;
            this.color = color;
            this.caption = caption;
            subsections = new ArrayList<>();
        }

        /**
         * Accepts a subsection only when LeftDrawerMenuItems.belongsTo reports its id as part of
         * this section's id. Otherwise it throws IllegalArgumentException before changing
         * anything. On success it stamps this section's id on the subsection and returns this, so
         * calls can be chained.
         */
        public Section add(Subsection subsection){
            int ssid = subsection.subsectionId;
            if (!LeftDrawerMenuItems.belongsTo(ssid, this.sectionId))
                throw new IllegalArgumentException("Subsection must belong to section, LeftDrawerMenuItems for more info about section ids ");
            subsection.sectionId = this.sectionId;
            this.subsections.add(subsection);
            return this;
        }

    }

    public static class Subsection {
        public int subsectionId;
        public int sectionId;
        public int caption;
        public int color;
        public Object openingTime;

        public Subsection(int subsectionId, int caption, int color) {
            this.subsectionId = subsectionId;
            this.sectionId = sectionId;
            this.caption = caption;
            this.color = color;
        }
    }
}
