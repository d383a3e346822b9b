/*
 * Finds the celebration and calendar button bar inside a parent view and makes it visible. It
 * wires each button to fetch and show a server text in CathedralInfoDialogue. The bar, its buttons
 * and the listeners are set up only when the container id is present in the parent.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.support.v4.app.FragmentManager;
import android.view.View;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.views.ButtonWithFonts;

public class LocationCathedralBottomButtons {

    private final static int LAYOUT = 8;
    private final static int ID_CONTAINER = R.id.location_subsection_description_desc_celebration_bar;
    private final static int ID_BTN_CELEB = R.id.location_subsection_description_desc_celebration_btn_celeb;
    private final static int ID_BTN_CALENDAR = R.id.location_subsection_description_desc_celebration_btn_cal;


    public ButtonWithFonts celebration;
    public ButtonWithFonts calendar;
    public View root;

    /**
     * If the container is absent, root stays null, the button fields stay unset and no listener is
     * attached.
     */
    public LocationCathedralBottomButtons(View parent, final FragmentManager fm) {

        root = parent.findViewById(ID_CONTAINER);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
            celebration = (ButtonWithFonts) root.findViewById(ID_BTN_CELEB);
            calendar = (ButtonWithFonts) root.findViewById(ID_BTN_CALENDAR);
            setClickListeners(fm);
        }

    }


    /**
     * Each button passes its own type to popupIfConnected: 0 for celebration and 1 for calendar.
     * The type selects the URL and becomes part of the dialog tag.
     */
    private void setClickListeners(final FragmentManager fm) {
        celebration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CathedralInfoDialogue.popupIfConnected(fm, 0);
            }
        });
        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CathedralInfoDialogue.popupIfConnected(fm, 1);
            }
        });
    }


}
