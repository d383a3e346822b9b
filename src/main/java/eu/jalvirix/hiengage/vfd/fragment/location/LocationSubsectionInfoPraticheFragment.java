/*
 * Shows the practical info of one location: newInstance stores the location id in the arguments,
 * onCreateView starts a loader with them, and onLoadFinished builds an
 * InfoPraticheExpandableListAdapter from the loaded message. The loader is destroyed with the
 * view, and the list field is cleared first so a late result is ignored.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.InfoPraticheExpandableListAdapter;
import eu.jalvirix.hiengage.vfd.loders.MsgCatAndInfoLoder;

/**
 * Practical info page of one location: the sections of the location's "locations" message metadata
 * (hours, parking, how to get there, concessions, rules, tickets) in an expandable list.
 */
public class LocationSubsectionInfoPraticheFragment
        extends Fragment implements LoaderManager.LoaderCallbacks<HiEngageMessage> {

    private static final String ARG_LOCATION_ID = "location_id";
    private static final String MSG_CATHEGORY = "locations";
    private static final int LAYOUT = R.layout.location_subsection_info_pratiche;

    /**
     * Loader ids are scoped to this fragment's LoaderManager; the same id ties initLoader and
     * destroyLoader together.
     */
    private int infoLoaderId = 7164;
    ExpandableListView list;

    public LocationSubsectionInfoPraticheFragment() {
    }

    public static LocationSubsectionInfoPraticheFragment newInstance(int locationId, String unused) {
        LocationSubsectionInfoPraticheFragment fragment = new LocationSubsectionInfoPraticheFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, locationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT, container, false);
        list = (ExpandableListView) rootView.findViewById(R.id.location_subsection_info_pratiche_list);
        // initLoader passes the arguments bundle to onCreateLoader the first time; if a loader
        // with this id already exists it is reused and its last result is delivered again.
        getLoaderManager().initLoader(infoLoaderId, getArguments(), this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        list = null;
        getLoaderManager().destroyLoader(infoLoaderId);
        super.onDestroyView();
    }

    @Override
    public Loader<HiEngageMessage> onCreateLoader(int id, Bundle args) {
        // Asks for the message of category "locations" tied to this location id.
        return new MsgCatAndInfoLoder(getActivity(), MSG_CATHEGORY, args.getInt(ARG_LOCATION_ID));
    }

    @Override
    public void onLoadFinished(Loader<HiEngageMessage> loader, HiEngageMessage data) {
        // No adapter is set for a null message, so the list stays empty.
        if (list != null && data != null) {
            list.setAdapter(new InfoPraticheExpandableListAdapter(getActivity(), data, getChildFragmentManager()));
        }
    }

    @Override
    public void onLoaderReset(Loader<HiEngageMessage> loader) {
    }
}
