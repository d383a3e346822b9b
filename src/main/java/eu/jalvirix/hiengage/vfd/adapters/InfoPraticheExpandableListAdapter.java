/*
 * Feeds an expandable list of practical-information sections built from one message: each header
 * shows an icon and a title, and each section except tickets has one content child. The
 * constructor reads the message's info string and metadata, and intSectionMap then fixes which
 * sections exist and in what order. getGroupView and getChildView turn a list position into a
 * section constant through sections_map before they pick a title, an icon or content. Child
 * content is built on request in getViewForSectrion. The parking image is the exception: it is
 * kept in a field and reused, and the map section hands a fragment to the FragmentManager.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.maps.MiniMapFragment;
import eu.jalvirix.hiengage.vfd.maps.WorkaroundMapFragment;
import eu.jalvirix.hiengage.vfd.model.InfoPraticheMetadata;
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import java.util.ArrayList;
import java.util.List;

import me.torvilin.caspect.CFrameLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

public class InfoPraticheExpandableListAdapter implements ExpandableListAdapter {
    private static final boolean DEBUG = false;

    /**
     * Section constants. intSectionMap adds these same values as the literals 0 to 5, so
     * renumbering them means changing that method too.
     */
    private static final int SECTION_OPENING = 0;
    private static final int SECTION_PARKING = 1;
    private static final int SECTION_HOW_GET_THERE = 2;
    private static final int SECTION_CONCESSIONS = 3;
    private static final int SECTION_RULES = 4;
    private static final int SECTION_TICKETS = 5;

    @LayoutRes
    private static final int LAYOUT_GROUP = R.layout.info_pratiche_group_layout;


    LayoutInflater inflater = null;
    Context cntx;
    /**
     * Maps each visible group position to a section constant. It is assigned only in the
     * constructor here, and the position-based ids below depend on that.
     */
    List<Integer> sections_map;
    InfoPraticheMetadata metadata;

    /**
     * Fixed view id given to the map frame so that FragmentManager.replace can find it as the
     * container for the mini map fragment.
     */
    @IdRes
    private final int MAPID = 888;
    FragmentManager fm;
    String locationName;
    /**
     * Holds the icon of the most recently built header; each getGroupView call overwrites it.
     */
    ImageView icon;

    /**
     * The zoom attacher bound to mapImageView. It is replaced each time the parking bitmap
     * finishes loading.
     */
    PhotoViewAttacher mAttacher;
    ImageView mapImageView;

    /**
     * Sections are fixed when the adapter is built, so no observers are stored and none are ever
     * notified.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // The top bit is set on every combined child id, so it never equals a combined group id,
        // which is never negative here.
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFFL);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Group ids equal positions, so group 2 combines to 2000.
        return groupId*1000;
    }

    int c_header_text_norma;
    int c_header_text_selected;
    int c_header_bg_selected;
    int c_header_bg_norma;

    public InfoPraticheExpandableListAdapter(Context cntx,  HiEngageMessage someInterestingDataStructure, FragmentManager _fm) {
        inflater = LayoutInflater.from(cntx);
        this.cntx = cntx;
        this.fm = _fm;
        // locationName has to be set before intSectionMap runs, because that method compares it
        // with a literal; a null info string would throw there.
        locationName = someInterestingDataStructure.getInfo();
        metadata = InfoPraticheMetadata.from(someInterestingDataStructure);
        sections_map = intSectionMap(metadata);
        c_header_text_norma = cntx.getResources().getColor(R.color.text_color_normal);
        c_header_text_selected = cntx.getResources().getColor(R.color.text_color_light);
        c_header_bg_selected = cntx.getResources().getColor(R.color.location);
        // 0 is a fully transparent ARGB colour, so a collapsed header shows whatever lies behind
        // it.
        c_header_bg_norma = 0;

        // Picasso's fetch() loads the parking map asset with no target, ahead of the parking
        // section being opened.
        Picasso.with(cntx).load("file:///android_asset/imgs/mappa_parcheggio.jpg").fetch();
    }

    /**
     * Maps a section constant to its title string. Any value outside 0 to 5 leaves n at -1 and
     * throws, whereas getIcon returns 0 for the same input.
     */
    int getTitleStringIdForSection(int section){
        int n = -1;
        switch (section) {
            case SECTION_OPENING      : n = R.string.location_info_pratiche_opening; break;
            case SECTION_PARKING      : n = R.string.location_info_pratiche_parking; break;
            case SECTION_HOW_GET_THERE: n = R.string.location_info_pratiche_howtoget; break;
            case SECTION_CONCESSIONS  : n = R.string.location_info_pratiche_concessions; break;
            case SECTION_RULES         : n = R.string.location_info_pratiche_rules; break;
            case SECTION_TICKETS         : n = R.string.location_info_pratiche_tickets; break;
        }

        if( n<1){
            throw new RuntimeException(" section ?  "+section);
        }
        return n;
    }

    @DrawableRes
    static int getIcon(int group){
        int i = 0;
        switch (group) {
            case SECTION_OPENING:       i = R.drawable.location_ora;break;
            case SECTION_PARKING:       i = R.drawable.location_parcheggio;break;
            case SECTION_HOW_GET_THERE: i = R.drawable.location_come_arrivare;break;
            case SECTION_CONCESSIONS:   i = R.drawable.location_convenzioni;break;
            case SECTION_RULES:         i = R.drawable.location_regolamento;break;
            case SECTION_TICKETS:       i = R.drawable.ticket_ticket;break;
        }

        return i;
    }

    /**
     * Builds the visible order. A section appears only when its metadata part is non-null, and
     * tickets appear unless the location name equals the literal "square". Example: with opening
     * and rules present and a name other than "square", the map is [0, 4, 5], so group 1 shows
     * rules and group 2 shows tickets.
     */
    List<Integer> intSectionMap(InfoPraticheMetadata metadata) {
        List<Integer> sections_map = new ArrayList<>();
        if(metadata.opening    !=null) { sections_map.add(0); }
        if(metadata.parking    !=null) { sections_map.add(1); }
        if(metadata.directions !=null) { sections_map.add(2); }
        if(metadata.concessions!=null) { sections_map.add(3); }
        if(metadata.rules      !=null) { sections_map.add(4); }
        if( !locationName.equals("square")) {
            sections_map.add(5);
        }
        return sections_map;
    }

    @Override
    public int getGroupCount() {
        return sections_map.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Tickets has no child, so its header never expands; every other section has exactly one
        // child view.
        return sections_map.get(groupPosition) == SECTION_TICKETS?0 :1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids. hasStableIds can return true because sections_map does not
        // change after construction.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 2, child 0 gives id 200.
        long id = groupPosition*100 + childPosition;
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated on every call and convertView is not used, so colours and
        // listeners never carry over from an earlier row.
        View gv = inflater.inflate(LAYOUT_GROUP, parent, false);
        int section_id = sections_map.get(groupPosition);

        icon = ((ImageView) gv.findViewById(R.id.menuGroupIcon));
        icon.setImageResource(getIcon(section_id));

        TextView tv = (TextView) gv.findViewById(R.id.menuGroupTitle);

        // Tickets never gets the highlighted style. SRC_ATOP paints only the icon's visible pixels
        // white over the selected background.
        if( isExpanded && section_id != SECTION_TICKETS){
            gv.setBackgroundColor(c_header_bg_selected);
            tv.setTextColor(c_header_text_selected);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        else {
            gv.setBackgroundColor(c_header_bg_norma);
            tv.setTextColor(c_header_text_norma);
            icon.setColorFilter(null);
        }

        if( section_id == SECTION_TICKETS ){
            // Only the tickets header gets its own listener. Because it has no children, this
            // click is the header's only action.
            gv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openBuyLinkPage(cntx);
                }
            });
        }

        int titleRes = getTitleStringIdForSection(section_id);
        tv.setText(titleRes);
        return gv;
    }

    /* query child (section) and return expected View
    * */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

        // Turns the group position into its section and builds that section's content. The
        // fallback below reuses the group layout and appends the positions to its title, so group
        // 3, child 0 adds "3 - child0".
        int sectonId =sections_map.get(groupPosition);
        View v = getViewForSectrion(sectonId, parent);
        if(v ==null){
            if(convertView==null){
                convertView = inflater.inflate(LAYOUT_GROUP, parent, false );
            }
            TextView tv = (TextView) (convertView.findViewById(R.id.menuGroupTitle));
            tv.setText(""+tv.getText()+groupPosition+" - child"+childPosition);
            tv.setTextColor(Color.WHITE);
            v = convertView;
        }
        return v;
    }

    // creates the children view based on section ID
    View getViewForSectrion(int sectionId, final ViewGroup parent){

        View v = null;

        if(sectionId == SECTION_HOW_GET_THERE){
            // Map section: a frame 500 pixels high with id MAPID becomes the container for the
            // mini map fragment.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,500);

            CFrameLayout layout  = new CFrameLayout(cntx);
            v = layout;
            layout.setLayoutParams(params);
            layout.setId(MAPID);

           MiniMapFragment fragment = (MiniMapFragment) fm.findFragmentByTag("mini_map_frag");
            MiniMapFragment mapFragment2 = MiniMapFragment.newInstance(metadata.getLatLng(),locationName);
            // While the map is touched, the list is asked not to intercept events, so drags pan
            // the map instead of scrolling the list.
            mapFragment2.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            });
            try{
                     // commit() schedules the replace rather than running it at once, so the frame
                     // returned here must be attached by then for the id lookup to work. An
                     // exception is printed and the frame gets no fragment.
                     fm.beginTransaction().replace(MAPID, mapFragment2, "mini_map_frag").commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(sectionId == SECTION_OPENING){
           // Opening section: the holder fills in today's hours, and its button opens the URL
           // stored under the localized location_time remote setting.
           TimeTableViewHolder vh = new TimeTableViewHolder( inflater, parent, metadata );
            vh.detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String targeturl = RemoteSettings.get(cntx, RemoteSettings.Localized.location_time);
                    Utils.openLink(cntx, targeturl);
                }
            });
            v = vh.getView();
        }
        else if(sectionId == SECTION_PARKING){
               // The parking image view is built on the first request, and the same instance is
               // returned on later ones.
               if(mapImageView !=null){
               v = mapImageView;
           }else{
                mapImageView = new ImageView(cntx);
                 mapImageView.setAdjustViewBounds(true);
                MyImageLoader.loadImage(cntx, "file:///android_asset/imgs/mappa_parcheggio.jpg", mapImageView, new MyImageLoader.IOnImageReady() {
                    @Override
                    public void onImageReady(Bitmap bitmap) {
                            // When the bitmap arrives, any earlier attacher is cleaned up before a
                            // new PhotoViewAttacher adds zoom and pan to the image.
                            if(mAttacher !=null){
                                mAttacher.cleanup();
                                mAttacher = null;
                            }
                        mAttacher = new PhotoViewAttacher(mapImageView);
                    }

                    @Override
                    public void onLoadFailed() {
                        // On failure the message is only logged, and the image view stays without
                        // a bitmap.
                        Log.d("SECTION_PARKING", "fail" );
                    }
                });
                v = mapImageView;
            }
        }
        else if(sectionId == SECTION_CONCESSIONS){
            v =  createTextView(metadata.getConcessions());
        }
        else if(sectionId == SECTION_RULES){
            v =  createTextView(metadata.getRules());
        }
        else{
            // Any other section gets an empty TextView.
            v = new TextView(cntx);

        }

        return v;
    }

    /**
     * Wraps the text in a frame padded 30 pixels on each side and styles it with the
     * concessions-and-rules text appearance.
     */
    private View createTextView(CharSequence s) {
        View v;{
            int p = 30;
            FrameLayout fl = new FrameLayout(cntx);

            fl.setPadding(p,p,p,p);

            TextViewWithFonts text = new TextViewWithFonts(cntx);
            text.setText(s);
            text.setTextAppearance(cntx, R.style.InfoPratiche_ConcessionsAndRules_TextAppearance);

            fl.addView(text);

            v = fl;
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports false even when sections_map has no entries.
        return false;
    }

    /**
     * Inflates the timetable layout and fills it from metadata.opening for today. opening must be
     * non-null, and that holds because the opening section is only added when it is set.
     */
    private class TimeTableViewHolder {
        Button detailBtn;
        TextView openUntil,lastEntry;
        View rootView;
        Context cntx;
        InfoPraticheMetadata meta;
        public TimeTableViewHolder(LayoutInflater inf, ViewGroup parent, InfoPraticheMetadata metadata) {
            meta = metadata;
            rootView = inf.inflate(R.layout.info_pratiche_timetable, parent, false);
            openUntil = (TextView)rootView.findViewById(R.id.info_pratiche_timetable_open_until);
            lastEntry = (TextView)rootView.findViewById(R.id.info_pratiche_timetable_last_ingresso);
            detailBtn = (Button)rootView.findViewById(R.id.info_pratiche_timetable_btn_detail);

            // A null result from today(null) means closed. The closed text replaces the first
            // label, and the last-entry view is hidden but keeps its space in the layout.
            InfoPraticheMetadata.Day today = meta.opening.today(null);
            if(today ==null){  // closed today
                openUntil.setText(R.string.info_pratiche_timetable_closed);
                lastEntry.setVisibility(View.INVISIBLE);
            }
            else{
                try{
                    // append keeps the layout's existing text and adds the time after it. An
                    // exception is printed, and the labels keep whatever was set before it.
                    openUntil.append(today.end_time);
                    lastEntry.append(today.last_ticket);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        public View getView() {
            return rootView;
        }
    }
}
