package eu.jalvirix.hiengage.vfd.fragment.travelnote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.exception.DbgEx;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

public class TravelNoteGalleryOpenFragment extends Fragment {


    private static final int CONTENt_LAYAUT = R.layout.travel_note_content_frame; // contains all screen contens
    private static final int CONTENT_VIEW = eu.jalvirix.hiengage.vfd.R.id.travel_notes_content_frame; // base container vor gallery content, constant.
    private static final int CONTENT_VIEW_3_BUTTON_CONTAILER = eu.jalvirix.hiengage.vfd.R.id.travel_notes_content_frame_3_buttons_placeholder;

    private static final String TAG_FRAG_BTNS = "travelNotesFragBtns"; // fragment representing triple buttons panel at top
    private static final String TAG_FRAG_EXPANDED = "travelNotesFragExpanded"; // content fragment base / default container for catregories

    private static final String TAG = "TravelNoteGalleryOpenFragment";

    private final boolean INCLUDE_BUTTONS_IN_SIDE_PANEL = true;

    Context cntx;

    TravelNoteGalleryFrag gallery; // holds Fragment containing entire panel for grid Recyclers
    TravelNoteBtnFrag travelNoteBtnFrag; // holds Fragment representing buttons at top

    View content;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cntx = getActivity();

        rootView = inflater.inflate(CONTENt_LAYAUT, container, false); // container for Multimedia States

        inflate3ButonPanelIfRequired(); // loads three buton panel at top
        inflateGalleryFragment();

        return rootView;
    }



    private FragmentManager getFm(){
        // Child fragments follow this fragment's lifecycle and are placed in containers inside its
        // layout.
        return getChildFragmentManager();
    }


    // loads the 3 buttons panel at top
    private void inflate3ButonPanelIfRequired(){
        travelNoteBtnFrag = new TravelNoteBtnFrag();
        // executePendingTransactions runs this commit now. TravelNoteBtnFrag.onAttach therefore
        // runs with no callback set and requires the Activity to implement ITravelNotesBtn. The
        // setCallback below then replaces that callback.
        getFm().beginTransaction().replace(CONTENT_VIEW_3_BUTTON_CONTAILER, travelNoteBtnFrag).commit(); // create buttons at top in panel View
        // execute transaction - get it on.

        getFm().executePendingTransactions();
        overrideButtonsFragmentCallbacks(travelNoteBtnFrag); // if three buttons / indirection

    }


    private void inflateGalleryFragment(){
        gallery = new TravelNoteGalleryFrag();
        // This is committed without executing pending transactions, so the child FragmentManager
        // attaches the gallery later.
        getFm().beginTransaction().replace(CONTENT_VIEW, gallery).commit(); // create gallery panel
    }

    // redirects the button callbacks to the callback of the attached Activity
    private void overrideButtonsFragmentCallbacks(TravelNoteBtnFrag frame){
        if (frame == null){
            throw new DbgEx("TravelNoteBtnFrag not inittialized");
        }
        // Photo, video and audio go to the Activity held in buttonsCb. Gallery is ignored because
        // this fragment already shows the gallery.
        frame.setCallback(new TravelNoteBtnFrag.ITravelNotesBtn() {
            @Override
            public void onFotoSelect() {
                buttonsCb.onFotoSelect(); // forwards to the parent Activity callback
            }

            @Override
            public void onVideoSelect() {
                buttonsCb.onVideoSelect();
            }

            @Override
            public void onAudioSelect() {
                buttonsCb.onAudioSelect();
            }

            /***
             * The button selecting fragment selects it self;
             */
            @Override
            public void onGallerySelect() {

            }
        });
    }

    private TravelNoteBtnFrag.ITravelNotesBtn buttonsCb = null; // direct callback for reacting on user buttons clieck

    @Override
    public void onAttach(Activity activity) {
        // No exception is thrown here; buttonsCb stays null when the Activity does not implement
        // the interface.
        if ( activity instanceof TravelNoteBtnFrag.ITravelNotesBtn){
            buttonsCb  = (TravelNoteBtnFrag.ITravelNotesBtn) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Dropped on detach so no reference to the old Activity is kept.
        buttonsCb = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The screen view is sent on every resume, not only on first display.
        super.onResume();
        // Google Analytic
        GaSingleton.getInstance(getActivity()).sendScreenView("Travel Notes");

    }
}
