/*
 * Fills a location's description page from a message loaded asynchronously. onCreateView binds the
 * title, subtitle, description and top image views, then starts a MsgCatAndInfoLoder for the
 * "locations" category and this fragment's location id. The result reaches fillThePage, which sets
 * the texts, loads the first image file and, for the location mapped to "cathedral", attaches the
 * celebration and calendar buttons. onDestroyView cancels the image load, drops the view
 * references and destroys the loader.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.loders.MsgCatAndInfoLoder;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

public class LocationSubsectionDescriptionFragment
        extends Fragment implements LoaderManager.LoaderCallbacks<HiEngageMessage> {

    private static final boolean DEBUG = false;
    private static final String TAG = "LSDF";

    private static final String ARG_LOCATION_ID = "location_id";

    private static final int LAYOUT = R.layout.location_subsection_description_fragment;

    /**
     * Taken from the arguments in onCreate; stays 0 when there are none.
     */
    private int locationId;
    View rootView;
    ImageView image;
    TextView title, subtitle, desc;
    /**
     * Created once, in fillThePage, and only for the cathedral location; cleared in onDestroyView
     * so a new view gets its own buttons.
     */
    LocationCathedralBottomButtons btns;
    /**
     * Fixed loader id, shared by initLoader in onCreateView and destroyLoader in onDestroyView.
     */
    int descRiptionLoaderId = 7163;

    private static final String MSG_CATHEGORY = "locations";

    public LocationSubsectionDescriptionFragment() {
    }

    public static LocationSubsectionDescriptionFragment newInstance(int locationId) {
        LocationSubsectionDescriptionFragment fragment = new LocationSubsectionDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, locationId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            locationId = getArguments().getInt(ARG_LOCATION_ID);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The image request is cancelled before the reference is cleared, so a finished load does
        // not write into a discarded view.
        MyImageLoader.cancellRequest(image);
        title = subtitle = desc = null;
        image = null;
        btns = null;
        // Destroying the loader here means a recreated view starts a fresh load rather than
        // reusing this one.
        getLoaderManager().destroyLoader(descRiptionLoaderId);
        super.onDestroyView();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LAYOUT, container, false);

        title = (TextView) rootView.findViewById(R.id.location_subsection_description_title);
        subtitle = (TextView) rootView.findViewById(R.id.location_subsection_description_subtile);
        desc = (TextView) rootView.findViewById(R.id.location_subsection_description_desc);
        image = (ImageView) rootView.findViewById(R.id.location_subsection_description_image_top);

        // The arguments bundle is passed as loader args, and onCreateLoader reads the location id
        // from it. If a loader with this id already exists, the LoaderManager reuses it.
        getLoaderManager().initLoader(descRiptionLoaderId, getArguments(), this);

        return rootView;
    }


    void fillThePage(HiEngageMessage msg) {
        if (title != null) title.setText(msg.getTitle());
        if (subtitle != null) subtitle.setText(msg.getSubtitle());
        if (desc != null) desc.setText(msg.getDescription());
        if (msg.getFile_image() != null && !msg.getFile_image().isEmpty()) {
            String imagePath = "file://" + msg.getFile_image().get(0);
            MyImageLoader.loadImage(getActivity(), imagePath, image);
        }

        // The cathedral buttons are added only when the location maps to "cathedral". The btns
        // null check stops repeated load results from building and wiring the bar again.
        if (LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId).equals("cathedral")) {
            if (btns == null)
                btns = new LocationCathedralBottomButtons(rootView, getChildFragmentManager());

        }
    }


    @Override
    public Loader<HiEngageMessage> onCreateLoader(int loaderId, Bundle args) {
        // The id comes from the loader args rather than the field, so the loader always matches
        // the bundle it was started with.
        int _locationId = args.getInt(ARG_LOCATION_ID);
        return new MsgCatAndInfoLoder(getActivity(), MSG_CATHEGORY, _locationId);
    }

    @Override
    public void onLoadFinished(Loader<HiEngageMessage> loader, HiEngageMessage data) {
        fillThePage(data);
    }

    /**
     * Nothing is cleared here, because the page keeps the views it already filled.
     */
    @Override
    public void onLoaderReset(Loader<HiEngageMessage> loader) {

    }
}
