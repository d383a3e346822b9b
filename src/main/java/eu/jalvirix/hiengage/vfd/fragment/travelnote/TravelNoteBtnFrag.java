package eu.jalvirix.hiengage.vfd.fragment.travelnote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventTravelNoteUpdateGlobalBadge;
import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;

/**
 * Fragment that represents the Travel Notes button panel.
 * The parent Activity needs to implement <code>ITravelNotesBtn<code/>
 */
public class TravelNoteBtnFrag extends Fragment {


    // Event callbacks this Fragment will react to.
    public interface ITravelNotesBtn {
        /**
         * Each method is called from one button's click, so cb must be set before the first click,
         * either by setCallback or by onAttach.
         */
        void onFotoSelect();
        void onVideoSelect();
        void onAudioSelect();
        void onGallerySelect();
    }
    // Callback for this fragment.
    // it is initialized with parent Activity implementation of ICallback declaration
    // but can be overridden by parent Fragment so interaction callback can be redirected to fragment reacting on defaults implementation.
    private ITravelNotesBtn cb;

    // root view of this fragment.
    View rootView ;
    ImageButton foto, video, audio;
    View gallsery;
    TextView badgeCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_note_menu_btns, container, false);
        configBtns();

        return rootView;
    }

    // init the buttons and set OnClickListeners
    private void configBtns(){

        foto =(ImageButton)rootView.findViewById(R.id.menu_notes_foto);
        video =(ImageButton)rootView.findViewById(R.id.menu_notes_video);
        audio =(ImageButton)rootView.findViewById(R.id.menu_notes_audio);

        gallsery = rootView.findViewById(R.id.menu_notes_gallery);
        badgeCounter = (TextView)rootView.findViewById(R.id.menu_notes_badge_x1);


        // call the callback to child fragment container
        foto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cb.onFotoSelect();
            }
        });

        gallsery.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cb.onGallerySelect();
            }
        });

        video.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cb.onVideoSelect();
            }
        });

        audio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                cb.onAudioSelect();
            }
        });
    }

    // asign CB at ViewBuild time - before attach / onAttach()
    // in onAttach fragments can make assumprions about call backs so they can reasines them.
    public void setCallback(ITravelNotesBtn cb){
        // Replaces whatever cb holds. If called before attach, it also stops onAttach from
        // requiring the Activity to implement the interface.
        this.cb = cb;
    }


    // callback from EventBus containing sum for all media types.
    public void onEvent(EventTravelNoteUpdateGlobalBadge e) {
        // EventBus calls this by its method-name convention, and only between onResume and onPause
        // while registered. The sum is posted by TravelNoteGalleryFrag.updateBadge.
        badgeCounter.setText(String.valueOf(e.sum));
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while paused are not delivered, so the count is read again here instead of
        // waiting for the next event.
        EventBus.getDefault().register(this);
        if (badgeCounter != null){
            badgeCounter.setText(""+ MultimediaFilesHelper.getCount(getActivity(), null));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // only use the Activity as callback if none was set before
        if (cb == null){
            // A callback already set through setCallback wins. Otherwise the Activity must
            // implement the interface, and any other host fails fast here.
            if (activity instanceof ITravelNotesBtn){
                cb =(ITravelNotesBtn)activity;
            }else{
                throw new RuntimeException(" Parent anctivity must implement  ITravelNotesBtn interface  " );
            }
        }
        super.onAttach(activity);
    }
}
