package eu.jalvirix.hiengage.vfd.interfaces;

import java.util.List;

public interface ModalFragmentManager {
    /**
     * Shows a detail for a specific POI.
     *  @param id The ID of the POI, within the dataset defined by the experience. */
    void showPOIDetail(String id);

    /**
     * Shows a detail for a specific POI.
     *  @param poiIds the IDs of the POIs, within the dataset defined by the experience.
     */
    void showPOIDetail(List<String> poiIds);

    /**
     * Shows a detail page for a specific POI.
     * @param poiIds the IDs of the POIs, within the dataset defined by the experience.
     * @param position the first page to show.
     */
    void showPOIDetail(List<String> poiIds, int position);

    /**
     * Shows an event.
     * @param id the ID of the event within the dataset defined by the experience.
     */
    void showEvent(String id);

    /**
     * Shows a store's information.
     * @param id the ID of the shop, within the dataset defined by the experience.
     * @param trackEvent Set to true if an analytics event should be generated for this page.
     */
    void showStoreDetail(String id, boolean trackEvent);
}
