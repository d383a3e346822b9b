/*
 * Groups POI message holders into crews that share one map marker, and renders each crew's info
 * window. Team's constructor creates one Crew per distinct crew_index and maps every beacon code
 * to the crew indices that carry it; iSeeBeacon and the lookup methods then read that map. Crew
 * gathers its members, takes its coordinate from the captain member and supplies marker options
 * and icons from its first member. CrewInfoWindowAdapter turns a marker into a vertical list of
 * member cells, using the marker-to-crew map from updateAssociation. It re-shows the window once
 * the thumbnails arrive and routes cell clicks through preClickAction to the POI detail view.
 */
package eu.jalvirix.hiengage.vfd.sandbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.jalvirix.hienegage.widget.infowindowclick.MapWrapperLayout;
import eu.jalvirix.hienegage.widget.infowindowclick.OnInfoWindowElemTouchListener;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.BiFunctionalResult;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.interfaces.Result;
import eu.jalvirix.hiengage.vfd.model.PoiMetadata;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PinCrewTmp {



    private static final String TAG = "PinCrewTmp";

    /**
     * Google Maps asks this adapter for a view whenever a marker's info window is shown.
     * lastMarkerId and lastRenderedView cache the most recent build, so a re-show for the same
     * marker returns the same container instead of rebuilding it.
     */
    public static class CrewInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        OnInfoWindowElemTouchListener infoWindowElemTouchListener = null;

        private String lastMarkerId = "";
        private View lastRenderedView;

        LayoutInflater layoutInflater;
        Team theTeam;
        /**
         * Maps a marker id to its crew key in theTeam.crews. It is set only through
         * updateAssociation, which must be called before any info window is requested.
         */
        Map<String, Integer> markerId_creew;
        ModalFragmentManager modalFragmentManager;
        MapWrapperLayout mapWrapperLayout;
        Set<String>markerUpdated;
        /**
         * For each marker id, the number of thumbnail loads of the current rendering that are
         * still pending.
         */
        Map<String, Integer> markerId_counter;
        BiFunctionalResult<Boolean, View, Marker> preClickAction;

        public CrewInfoWindowAdapter setPreClickAction(BiFunctionalResult<Boolean, View, Marker> preClickAction) {
            this.preClickAction = preClickAction;
            return this;
        }


        public CrewInfoWindowAdapter(ModalFragmentManager _modalFragmentManager, LayoutInflater layoutInflater, @NonNull Team team, MapWrapperLayout _mapWrapperLayout) {
            this.layoutInflater = layoutInflater;
            theTeam = team;
            mapWrapperLayout = _mapWrapperLayout;
            modalFragmentManager = _modalFragmentManager;
            markerUpdated = new HashSet<>();
            markerId_counter = new HashMap<>();
            // The default action reports true with no error, so every confirmed click goes on to
            // the detail view; a replacement can stop the click by reporting false or an
            // exception.
            preClickAction = new BiFunctionalResult<Boolean, View, Marker>() {
                @Override
                public void apply(View v, Marker m, Result<Boolean> result) {
                    if (result!=null)
                        result.onResult(null, true);
                }
            };
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here as well means that when getInfoWindow yields null, Maps falls
            // back to its default window.
            return null;
        }

        public void updateAssociation(@NonNull Team team, Map<String, Integer> markerId_creew) {
            this.markerId_creew = markerId_creew;
            this.theTeam = team;
        }

        /**
         * Any exception while building, such as an unmapped marker or a member without an image,
         * is printed and turned into null, so Maps shows its default window instead of failing.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            View view = null;
            try {
                view = mygetInfoWindow(marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }


        void  loadPinThumb(View rv, PoiMetadata.MSgHolder holder, Marker marker, Result<Marker> callback)
        {
            ImageView image = (ImageView) rv.findViewById(R.id.image);

            String imgPath = holder.msg.getFile_image().get(0);

            // Both outcomes call back, success with the marker and failure with an exception, so
            // every cell reports once and the pending count can reach zero.
            MyImageLoader.loadImageForMapPin(rv.getContext(), "file://" + imgPath, image, new MyImageLoader.IOnImageReady() {
                @Override
                    public void onImageReady(Bitmap bm)
                {
                    callback.onResult( null, marker );
                }

                @Override
                public void onLoadFailed() {
                    callback.onResult( new RuntimeException("fail") , null );
                }
            });
        }

        View inflateCellLayout(LayoutInflater inflater, PoiMetadata.MSgHolder holder, Marker marke)
        {
            View infoWindow = layoutInflater.inflate(R.layout.location_poi_map_pin_layout_3_inner, null );
            TextView index = ( TextView ) infoWindow.findViewById(R.id.index);
            TextView title = ( TextView ) infoWindow.findViewById(R.id.title);
            title.setText(holder.getMsg().getTitle());
            String indexText = holder.metadata.getIndexString();
            index.setText(indexText);
            return infoWindow;
        }

        public View mygetInfoWindow(final Marker marker) throws Exception {
            // Maps draws an info window as a snapshot, so showing it again after the thumbnails
            // load calls back in here; returning the cached view avoids inflating new cells and
            // starting the loads again.
            if (marker.getId().equals(lastMarkerId)) {
                return lastRenderedView;
            }

            else {


                if (null == markerId_creew)
                    Log.wtf(TAG, "");
                Integer crewId = markerId_creew.get(marker.getId());

                Crew crew = theTeam.crews.get(crewId);

                LinearLayout container = new LinearLayout(layoutInflater.getContext());
                // Recorded before any load starts, so a callback that fires at once still matches
                // this container; a later build for another marker replaces it.
                lastRenderedView = container;
                container.setOrientation(LinearLayout.VERTICAL);

                List<PoiMetadata.MSgHolder> members = crew.getMembers();
                // The pending count starts at the member count. For example, with 3 members the
                // third callback brings it from 1 to 0 and re-shows the window.
                markerId_counter.put(marker.getId(), members.size() );

                final List<String> message_list = new ArrayList<>();

                int index = -1;
                for (PoiMetadata.MSgHolder member : members) {
                    index++;
                    String msgid = member.getMsg().getId();
                    message_list.add( msgid );
                    View thumbView = inflateCellLayout(layoutInflater, member, marker );

                    // the info window is shown again once every thumbnail of the crew has finished loading
                    loadPinThumb(thumbView, member, marker, new Result<Marker>() {
                        @Override
                        public void onResult(@Nullable Exception e, @Nullable Marker result) {
                            Log.d(TAG, "onResult ");

                                // A callback from an earlier rendering no longer counts.
                                if (container != lastRenderedView)
                                    return;
                                // Failed loads count down too, because the callback ignores e.
                                Integer pending = markerId_counter.get(marker.getId());
                                pending -= 1;
                                markerId_counter.put(marker.getId(), pending);
                                // The window is re-shown only while it is still open, so a window
                                // the user closed is not reopened.
                                if (pending < 1 && marker.isInfoWindowShown())
                                    marker.showInfoWindow();


                        }
                    });

                    container.addView(thumbView);
                }

                // Child i of the container is the cell for message_list entry i, because the cells
                // were added in the same order and the shadow image is added only after this loop.
                for (int i = 0; i < message_list.size(); i++) {
                    final String msg_id = message_list.get(i);
                    final int msgIndex = i;
                    View vvv = container.getChildAt(i);
                    vvv.setOnTouchListener(new OnInfoWindowElemTouchListener(vvv) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {

                            preClickAction.apply(v, marker, new Result<Boolean>() {
                                @Override
                                public void onResult(@Nullable Exception e, @Nullable Boolean result) {
                                    // showPOIDetail receives the whole crew's message list and the
                                    // tapped position, and runs only when the pre-click action
                                    // reports true without an error.
                                    if (null== e && result!= null && result)
                                        modalFragmentManager.showPOIDetail(message_list, msgIndex);
                                }
                            });
                        }
                    });
                }
                // The wrapper layout receives the marker and its container so it can route touches
                // to the cell listeners.
                mapWrapperLayout.setMarkerWithInfoWindow(marker, container);

                ImageView img = new ImageView(layoutInflater.getContext());

                img.setImageResource(R.drawable.fumetto_shadow);
                // The shadow image is the last child and gets no touch listener.
                container.addView(img);
                lastMarkerId = marker.getId();
                return container;
            }
        }

    }

    public static class Team
    {
        //just to detect the owning museum id
        int location_id;

        //multiple messages can have the same codes! so it has to be a list.
        public Map<String, List<Integer>> codes_crew_index = new HashMap<>();

        /**
         * Keyed by crew_index, with one Crew for each distinct index among the holders.
         */
        public Map<Integer, Crew> crews = new HashMap<>();

        /**
         * Marks every crew listed for the code as visited; an unknown code or a null map leaves
         * all crews unchanged.
         */
        public void iSeeBeacon(String beaconCode) {
            if (codes_crew_index != null) {
                List<Integer> integers = codes_crew_index.get(beaconCode);
                if ((integers != null) && integers.size() >= 1) {

                    for (Integer integer : integers) {
                        int crewindex = integer;
                        crews.get(crewindex).isVisited = true;
                    }
                }
            }
        }

        /**
         * The code must be known: for an unknown code the map lookup yields null and the loop
         * throws. A crew listed twice for the code appears twice in the result.
         */
        public List<Crew> crewByCode(String beaconCode) {
            ArrayList<Crew> result = new ArrayList<>();
            for (Integer integer : codes_crew_index.get(beaconCode)) {
                int crewindex = integer;
                result.add(crews.get(crewindex));
            }
            return result;
        }

        public LatLng beaconLocation(String beaconCode) {
            // only the first crew associated with the code is used
            Integer crewindex =codes_crew_index.get(beaconCode).get(0);
            // Returns that crew's cordinate, which stays null when no member was a captain.
            Crew crew = crews.get(crewindex);
            return crew.cordinate;

        }


        /**
         * Same lookup as beaconLocation, but an unknown code or an empty list gives null instead
         * of an exception.
         */
        public Crew getFirstCrewForCode( String beaconCode) {
            Crew crew = null;
            try {
                crew = crews.get( codes_crew_index.get(beaconCode).get(0) );
            } catch (Exception e) {
            }
            return crew;
        }

        /**
         * Builds the crews from the wrapper's list first, then records the location id.
         */
        public Team(int poLocation, PoiMetadataHolderLoader.Wrapper wrapper) {
            this( wrapper.list );
            location_id = poLocation;
        }

        public Team(Collection<? extends PoiMetadata.MSgHolder> poiList) {

            for ( PoiMetadata.MSgHolder poiHolder : poiList) {
                PoiMetadata poi = poiHolder.getMetadata();
                int crewIndex = poi.crew_index;

                if (!crews.containsKey(crewIndex))
                {
                    crews.put(crewIndex, new Crew());
                }

                Crew crew = crews.get(crewIndex);
                crew.add(poiHolder);

                // Each member adds its crew index once per code it carries. For example, if two
                // members of crew 3 both carry code "A", codes_crew_index["A"] becomes [3, 3], so
                // crewByCode returns that crew twice.
                for (String code : poiHolder.msg.getCodes()) {
                    if (!(codes_crew_index.containsKey(code)))
                        codes_crew_index.put(code, new ArrayList<Integer>());
                    codes_crew_index.get(code).add(crewIndex);  ///////this is important we associate the crew to is index of associated beacon
                }

            }

            Log.d(TAG, "Team ");

        }
    }

    public static class Crew {
        private boolean isVisited = false;

        public static final int UNDEFINED = 0;
        public int crew_index = 0;
        private List<PoiMetadata.MSgHolder> members = new ArrayList<PoiMetadata.MSgHolder>();
        public LatLng cordinate;
        private Set<String> codes = new HashSet<String>();

        public Crew( ) {  }

        /**
         * Each add overwrites crew_index and isVisited, so they reflect the latest member. For
         * example, adding an unlocked member and then a locked one leaves isVisited false.
         * cordinate changes only for captain members.
         */
        public void add(PoiMetadata.MSgHolder poiMetadataHolder) {
            members.add(poiMetadataHolder);
            if (poiMetadataHolder.metadata.captain)
                cordinate = poiMetadataHolder.metadata.crew_coord.getLatLng();
            crew_index = poiMetadataHolder.metadata.crew_index;
            codes.addAll( poiMetadataHolder.msg.getCodes() );
            isVisited = !poiMetadataHolder.getMsg().isLocked();
        }

        /**
         * Sorts the internal list in place by metadata.crew_index, larger first, and returns that
         * list itself. Members grouped by Team share one crew_index, so they compare equal and the
         * stable sort keeps their insertion order.
         */
        public List<PoiMetadata.MSgHolder> getMembers() {
            Collections.sort(members, new Comparator<PoiMetadata.MSgHolder>() {
                @Override
                public int compare(PoiMetadata.MSgHolder a, PoiMetadata.MSgHolder b) {
                    int delta = b.metadata.crew_index - a.metadata.crew_index;
                    return delta;
                }
            });

            return members;
        }

        /**
         * After add, this overrides cordinate with the holder's coordinates and crew_index with
         * its metadata.index, and marks the holder itself as captain.
         */
        public Crew(PoiMetadata.MSgHolder poiMetadataHolder) {
            this();
            add(poiMetadataHolder);
            PoiMetadata msgMetadata = poiMetadataHolder.getMetadata();
            if (! poiMetadataHolder.getMsg().isLocked() )
            {
                isVisited = true;
            }
            cordinate = msgMetadata.coordinates.getLatLng();

            crew_index = msgMetadata.index;
            poiMetadataHolder.metadata.captain = true;
        }




        /**
         * Icons come from the first member's metadata, so the crew must have at least one member;
         * isVisited picks the visited icon or the plain one.
         */
        public BitmapDescriptor getPinIcon(Context cntx) {
            PoiMetadata.MSgHolder mSgHolder = members.get(0);
            return ( isVisited ? mSgHolder.getMetadata().getMapPinVisitedIcon(cntx) : mSgHolder.getMetadata().getMapPinIcon(cntx) );
        }

        public BitmapDescriptor getVisitedPinIcon(Context cntx) {
            PoiMetadata.MSgHolder mSgHolder = members.get(0);
            return mSgHolder.getMetadata().getMapPinVisitedIcon(cntx);
        }


        public BitmapDescriptor getHerePinIcon(Context cntx) {
            PoiMetadata.MSgHolder mSgHolder = members.get(0);
            return mSgHolder.getMetadata().getMapPinImHereIcon(cntx);
        }

        public MarkerOptions getMarkerOpts(Context cntx) {
            LatLng markerCoordinates = cordinate;
            Log.d(TAG, "getMarkerOpts ");

            PoiMetadata.MSgHolder mSgHolder = members.get(0);
            // Without a captain coordinate, the first member's own coordinates are used.
            if (markerCoordinates == null)
            {
                markerCoordinates = mSgHolder.getMetadata().getCoordinates().getLatLng();
            }
            // Anchor (0.5, 0.5) centres the icon on the position rather than placing its bottom
            // edge there.
            MarkerOptions markerOpts = new MarkerOptions().position(markerCoordinates).icon(getPinIcon(cntx))
                    .anchor( 0.5f, 0.5f)
            ;
            return markerOpts;
        }
    }


}
