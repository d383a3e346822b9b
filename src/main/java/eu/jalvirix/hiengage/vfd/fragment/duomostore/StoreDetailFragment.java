/*
 * Shows the details of one store or refreshment point, read from a database message whose id is
 * passed to newInstance. onCreateView loads the message and parses its store metadata, then
 * inflates the layout. fillFrom then fills the title, description, opening hours, address, link
 * and phone, and wires buttons that open the link or directions to the coordinates. The base class
 * takes its title from the message, and onResume sets the main toolbar title from the ristoro
 * flag.
 */
package eu.jalvirix.hiengage.vfd.fragment.duomostore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

/**
 * Detail fragment for a store or refreshment point
 */
public class StoreDetailFragment extends FragmentWithTitleAndBackArrow {

    private static final int LAYOUT = R.layout.store_detail;

    private static final String ARG_MSG_ID = "msg_id";
    private String msg_id;

    private static final String ARG_IS_RISTORO = "is_ristoro";
    private boolean isRistoro = false;


    /**
     * Set from the message in onCreateView and returned by getTitle. It stays null until then, or
     * when loading fails.
     */
    private String title;

    private Context cntx;

    View itemView;

    ImageView image;
    TextView event_title;
    TextView desc;
    ImageView event_type_badge;
    TextView time;
    TextView event_location;
    View addToCalendar_btn;
    TextView link;
    TextView phone;

    View link_container;
    View location_container;


    public static StoreDetailFragment newInstance(String msg_id, boolean is_this_a_ristoro){
        StoreDetailFragment fragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG_ID, msg_id);
        args.putBoolean(ARG_IS_RISTORO, is_this_a_ristoro);
        fragment.setArguments(args);
        return fragment;
    }

    public StoreDetailFragment() {
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected int getColor() {
        return getResources().getColor(R.color.location);
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        this.cntx = this.getActivity();
        HiEngageMessage msg;
        DuomoStoreMetadata2 storeMetadata;
        this.msg_id = getArguments().getString(ARG_MSG_ID);
        this.isRistoro = getArguments().getBoolean(ARG_IS_RISTORO, false);

        // If loading the message throws, no view is created and null is returned. Metadata that
        // cannot be read leaves an empty content view.
        try {
            // A missing message makes the getTitle call throw, which lands in the catch and
            // returns null.
            msg = DbMesgHandler.getInstance(this.cntx).getMessageByID(this.msg_id);
            this.title = msg.getTitle();
            storeMetadata = DuomoStoreMetadata2.from(msg);
            if (storeMetadata == null) {
                return new View(this.cntx);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

        // itemView must be stored before fillFrom runs, because fillFrom finds every child view
        // through it.
        View itemView = inflater.inflate(LAYOUT, container, false);
        this.itemView = itemView;

        fillFrom(msg, storeMetadata);
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isRistoro){
            MainActivityVFD.toolbar.setTitle(R.string.vfd_menu_section_ristoro);
        } else {
            MainActivityVFD.toolbar.setTitle(R.string.vfd_menu_section_store);
        }
    }

    /**
     * Expects itemView inflated from the store layout. md must have coordinates, since the
     * directions address is built here when the view is filled, not when the button is clicked.
     */
    public void fillFrom(HiEngageMessage msg, DuomoStoreMetadata2 md) {
        image = (ImageView) itemView.findViewById(R.id.event_card_image);
        event_title = (TextView) itemView.findViewById(R.id.event_card_event_title);
        desc = (TextView) itemView.findViewById(R.id.event_card_description);
        event_type_badge = (ImageView) itemView.findViewById(R.id.event_card_event_type_icon);
        time = (TextView) itemView.findViewById(R.id.event_card_time);
        event_location = (TextView) itemView.findViewById(R.id.event_card_event_location);
        link = (TextView) itemView.findViewById(R.id.event_card_link);
        phone = (TextView) itemView.findViewById(R.id.event_card_phone);

        link_container = itemView.findViewById(R.id.event_card_event_link_btn);
        location_container = itemView.findViewById(R.id.event_card_event_location_btn);

        // Load image

        final StoreDetailFragment f = this;

        // A missing or empty image list, or a load error, is swallowed and leaves the image view
        // unset.
        try {
            String img = (String) msg.getFile_image().get(0);


            if (img != null) {
                MyImageLoader.loadImage(this.getActivity(), "file://" + img, this.image);
            }
        } catch (Exception e) {
        }


        event_title.setText(msg.getTitle());
        desc.setText(msg.getDescription());


        // Opening hours follow the app language as chosen in getOpeningHours; a null result clears
        // the text.
        time.setText(md.getOpeningHours());

        event_location.setText(md.address);
        link.setText(md.link);
        phone.setText(md.phoneNumber);
        // Captured as final so the click listener opens the same link that is shown in the text.
        final String url = md.link;

        link_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // With x 45.46 and y 9.19 this gives 45.46,9.19, which becomes the directions destination
        // in the maps URL.
        final String comaSeparatedCoordina = String.valueOf(md.getCoordinates().x) + "," + String.valueOf(md.getCoordinates().y);

        location_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + comaSeparatedCoordina));

                f.startActivity(intent);
            }
        });
    }
}
