/*
 * Shows stored image, video and audio files in three stacked expandable panels, each holding a
 * three-column grid backed by its own adapter. onCreateView builds the adapters, starts three
 * loaders keyed by fixed ids, adds the panels to a placeholder and binds each panel's RecyclerView
 * to its adapter. After the first layout pass gives real heights, it sizes the panels and wires
 * their headers. Each finished load fills one adapter and recomputes the badges, posting the total
 * over EventBus to subscribers such as the button panel. onResume restarts all three loaders so
 * the grids show the current files.
 */
package eu.jalvirix.hiengage.vfd.fragment.travelnote;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.MediaGalleryImageAdapter;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventTravelNoteUpdateGlobalBadge;
import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;
import eu.jalvirix.hiengage.vfd.viewholders.TravelNoteGalleryExpandingView;

import java.util.ArrayList;

// implements  LoaderCallbacks<ArrayList<String>> means that fragment needs to return data from loader as list of String which we expect to be file paths.
// on load finished an on load reset will be used to update the adapters with the loaded data.
// loader is created to laod images , audio and video in loaders
public class TravelNoteGalleryFrag extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<String>> {

    private static final int LAYOUT = R.layout.travel_note_media_gallery3; // layout that contains global layout of all gallery elements.
    private static final int SLIDING_PANEL_CONTAINER = R.id.travel_note_media_gallery_sliding_container ;// reference to placeholder panel where the panels will be aplied.

    /**
     * Loader ids must differ from each other; onCreateLoader, onLoadFinished and onLoaderReset
     * switch on them to pick the media type or adapter.
     */
    private static final int IMG_ONE = 800; // id of loader entity - each loader has unique ID.
    private static final int VID_ONE = 801; // id of loader entity
    private static final int AUDIO_ONE = 802; // id of loader entity

    private View rootView; // main view / layout
    private Context cntx;
    private LayoutInflater inflater;

    TravelNoteGalleryExpandingView panelFoto, panelVideo, panelAudio;



    RecyclerView grid_images_rv, grid_audio_rv, grid_video_rv; // RecyclerViews containing items data

    MediaGalleryImageAdapter adimages, advideo, adAudio; // Adapters - Used as content providers

    TextView menu_notes_badge;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LAYOUT, container, false);

        this.inflater =inflater;
        cntx = getActivity();
        // All three adapters are built before initLoaders because onLoadFinished writes into them
        // without a null check.
        adimages = getImageAdapter();
        advideo = getVideoAdapter();
        adAudio = new MediaGalleryImageAdapter(getActivity(), MultimediaFilesHelper.MediaFileType.AUDIO);
        initLoaders();

        // createPanels must run before configRecyclerViewPagers, which reads the recycler from
        // each panel it creates.
        slidingBarsPlaceholder = (ViewGroup)rootView.findViewById(SLIDING_PANEL_CONTAINER);
        createPanels( slidingBarsPlaceholder);
        configRecyclerViewPagers();
        // Heights read before layout are zero, so panel sizing waits for the first global layout;
        // the listener removes itself so the sizing runs only once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                configPanels();
                //Remove the listener before proceeding
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateBadge();
            }
        });


        menu_notes_badge = (TextView)rootView.findViewById(R.id.menu_notes_badge);


        return rootView;
    }
    private ViewGroup slidingBarsPlaceholder ;

    private void configPanels(){

        // Expanded height is the placeholder height minus three header heights, so one open panel
        // plus all headers fill the placeholder; e.g. 900 px with 100 px headers gives 600 px. The
        // photo panel's header height is used for all three.
        int  vertSpace = slidingBarsPlaceholder.getHeight();
        int expandedPanelSpace = vertSpace - panelFoto.header.getHeight() * 3  ;
        panelFoto.setEpandedHeight(expandedPanelSpace);
        panelVideo.setEpandedHeight(expandedPanelSpace);
        panelAudio.setEpandedHeight(expandedPanelSpace);
        // logic for collapsing panel when the other is in focus
        panelFoto.setClick(panelFoto.header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelVideo.collapse(null);
                panelAudio.collapse(null);
            }
        });
        panelVideo.setClick(panelVideo.header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelFoto.collapse(null);
                panelAudio.collapse(null);
            }
        });
        panelAudio.setClick(panelAudio.header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelFoto.collapse(null);
                panelVideo.collapse(null);
            }
        });
        panelFoto.setHeader(R.string.tavel_notes_foto);
        panelFoto.setIcon(R.drawable.notes_gallery_photo);
        panelVideo.setHeader(R.string.tavel_notes_video);
        panelVideo.setIcon(R.drawable.notes_gallery_video);
        panelAudio.setHeader(R.string.tavel_notes_audio);
        panelAudio.setIcon(R.drawable.notes_gallery_audio);
    }

    // after data collection toatl za nr of items is revieved and it is used to update global badge.
    public void updateBadge(){
        int nrImages = 0;
        int nrVideos = 0;
        int nrAudio = 0;
        if (adimages != null && panelFoto != null){
            nrImages =adimages.getItemCount();
            panelFoto.setBadgeCount(nrImages);
        }
        if (advideo != null && panelVideo != null){
            nrVideos =advideo.getItemCount();
            panelVideo.setBadgeCount(nrVideos);
        }
        if (adAudio != null && panelAudio != null){
            nrAudio =adAudio.getItemCount();
            panelAudio.setBadgeCount(nrAudio);
        }
        int sum = nrImages + nrVideos + nrAudio;
        EventBus.getDefault().post(new EventTravelNoteUpdateGlobalBadge(sum));
        menu_notes_badge.setText(String.valueOf(sum));
    }

    // restarts loaders by media type - gather all info
    void refresh(){
        // restartLoader drops any existing loader with the same id and starts a fresh load, unlike
        // initLoader in initLoaders, which reuses an existing one.
        getLoaderManager().restartLoader(VID_ONE, null , this);
        getLoaderManager().restartLoader(IMG_ONE, null , this);
        getLoaderManager().restartLoader(AUDIO_ONE, null , this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files added while this screen was paused.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Create panels for media categories
    private void createPanels(ViewGroup container){
        // Each panel is inflated against the container for layout params, then added explicitly;
        // the addView order puts photo above video above audio.
        panelFoto = TravelNoteGalleryExpandingView.inflate(cntx, inflater, container);
        panelVideo = TravelNoteGalleryExpandingView.inflate(cntx, inflater,container);
        panelAudio = TravelNoteGalleryExpandingView.inflate(cntx, inflater,container);

        container.addView(panelFoto.getView());
        container.addView(panelVideo.getView());
        container.addView(panelAudio.getView());

    }

    // init recycler views for each category wit matching adapters and default / initial
    void configRecyclerViewPagers(){
        grid_images_rv =panelFoto.recycler;
        // The badge shows the adapter's current count at setup, before any load has finished.
        panelFoto.setBadgeCount(adimages.getItemCount());
        grid_images_rv.setAdapter(adimages);
        // Three columns, orientation 1 (vertical), not reversed.
        grid_images_rv.setLayoutManager(new GridLayoutManager(cntx,3,1,false));

        grid_video_rv = panelVideo.recycler;
        panelVideo.setBadgeCount(advideo.getItemCount());
        grid_video_rv.setAdapter(advideo);
        grid_video_rv.setLayoutManager(new GridLayoutManager(cntx,3,1,false));

        grid_audio_rv = panelAudio.recycler;
        panelAudio.setBadgeCount(adAudio.getItemCount());
        grid_audio_rv.setAdapter(adAudio);
        grid_audio_rv.setLayoutManager(new GridLayoutManager(cntx,3,1,false));






    }


    // 3 adaptos and loaders needs aome same functionality so can be combined in some generic MediAdapter in future.
    MediaGalleryImageAdapter getImageAdapter(){
        return  new MediaGalleryImageAdapter(getActivity(), MultimediaFilesHelper.MediaFileType.IMAGE);
    }

    MediaGalleryImageAdapter getVideoAdapter(){
        return  new MediaGalleryImageAdapter(getActivity(), MultimediaFilesHelper.MediaFileType.VIDEO);
    }

    void initLoaders(){
        // One loader per media type; each finished load arrives in onLoadFinished under its id.
        getLoaderManager().initLoader(IMG_ONE, null, this);
        getLoaderManager().initLoader(VID_ONE, null, this);
        getLoaderManager().initLoader(AUDIO_ONE, null, this);
    }

    @Override
    public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
        // An id outside the three known ones falls back to IMAGE.
        MultimediaFilesHelper.MediaFileType type = MultimediaFilesHelper.MediaFileType.IMAGE;
        switch (id){
            case IMG_ONE:
                type = MultimediaFilesHelper.MediaFileType.IMAGE;
                break;
            case VID_ONE:
                type = MultimediaFilesHelper.MediaFileType.VIDEO;
                break;
            case AUDIO_ONE:
                type = MultimediaFilesHelper.MediaFileType.AUDIO;
                break;
        }
        // The same loader class serves all three media types, differing only by the type passed
        // in.
        TravelNoteImageLoader loader = new TravelNoteImageLoader(getActivity(), type);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> data) {
        // An unknown id falls back to the image adapter; the new list replaces that adapter's data
        // before the grid is redrawn and all badges are recounted.
        MediaGalleryImageAdapter ada = adimages;
        switch (loader.getId()){
            case IMG_ONE:
                ada = adimages;
                break;
            case VID_ONE:
                ada = advideo;
                break;
            case AUDIO_ONE:
                ada = adAudio;
                break;
        }
        ada.setData(data);
        ada.notifyDataSetChanged();
        updateBadge();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<String>> loader) {
        Log.d("loader ", "onLoaderReset");
        // Picks the adapter the same way as onLoadFinished, then redraws it and recomputes the
        // badges.
        MediaGalleryImageAdapter ada = adimages;
        switch (loader.getId()){
            case IMG_ONE:
                ada = adimages;
                break;
            case VID_ONE:
                ada = advideo;
                break;
            case AUDIO_ONE:
                ada = adAudio;
                break;
        }
        ada.notifyDataSetChanged();
        updateBadge();
    }

}
