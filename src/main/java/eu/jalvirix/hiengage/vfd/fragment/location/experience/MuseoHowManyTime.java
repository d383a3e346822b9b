/*
 * Lets the user choose between a full and a shorter museum tour: tapping the 60-minute view stores
 * true, tapping the 30-minute view stores false through MuseumTourDurationHelper. After storing
 * the choice, it asks the parent LocationContainerMainFragment to reload, passing code 99.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.utils.MuseumTourDurationHelper;

public class MuseoHowManyTime extends Fragment {

    private static final int LAYOUT = R.layout.location_experience_how_many_time;

    private static final String TAG = MuseoHowManyTime.class.getSimpleName();

    private final static boolean DEBUG = false;

    private View rootView;

    private LayoutInflater inflater;

    private Context cntx;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LAYOUT, container, false);
        this.inflater = inflater;
        cntx = getActivity();

        cfgLayout(rootView);

        return rootView;
    }

    View btn30, btn60;

    /**
     * Only the two choice views get click listeners; btn30 and btn60 are never assigned here.
     */
    private void cfgLayout(View root) {
        root.findViewById(R.id.location_experience_museum_60_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTour(true);
            }
        });

        root.findViewById(R.id.location_experience_museum_30_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTour(false);
            }
        });
    }


    // -----------------------------------------
    // region ------------[handle selction ]
    // -----------------------------------------

    private void selectedTour(boolean full) {

        // The choice is stored before the reload request, so the parent reloads after the new
        // value is saved.
        MuseumTourDurationHelper.setTourDurationFull(getActivity(), full);

        // reload the parent
        try{
            ((LocationContainerMainFragment)getParentFragment()).pageReloadRequest(99);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }


    // endregion

}
