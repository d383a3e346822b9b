package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import java.util.Collections;

/**
 * Detail of one POI message: the multibeacon detail with a single page.
 */
public class LocationPoiDetailFragment extends MultibeaconPoiDetailFragment {

    public static LocationPoiDetailFragment newInstance(String msgId) {
        LocationPoiDetailFragment frag = new LocationPoiDetailFragment();
        frag.setArguments(MultibeaconPoiDetailFragment.newInstance(Collections.singletonList(msgId)).getArguments());
        return frag;
    }
}
