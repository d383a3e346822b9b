/*
 * Shows the detail card of one store held as a message. The message id comes from the fragment
 * arguments, the message is read through DbMesgHandler, and its store metadata is parsed with
 * DuomoStoreMetadata2.from. onCreateView inflates the layout only after both steps succeed, then
 * calls fillFrom, which binds title, description, opening hours, address, link and phone and wires
 * the link and location buttons to outside apps.
 */
package eu.jalvirix.hiengage.vfd.fragment.ristoro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.DuomoStoreMetadata2;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

public class RistorolFragment extends Fragment {

    private static final String ARG_MSG_ID = "msg_id";
    private static final int LAYOUT = R.layout.store_detail;

    private Context cntx;

    private String msg_id;


    ImageView event_type_badge, image;
    TextView event_title, desc, time, event_location, link, phone;


    View itemView;
    View addToCalendar_btn ;
    View link_container ;
    View location_container ;

    private String title;

    /**
     * Keeping the id in the arguments bundle lets it survive the system recreating the fragment.
     */
    public static RistorolFragment newInstance(String msg_id) {
        RistorolFragment fragment = new RistorolFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG_ID, msg_id );
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState  ) {
        cntx = getActivity();

        msg_id = getArguments().getString(ARG_MSG_ID);
        HiEngageMessage msg = null;
        DuomoStoreMetadata2 md = null;

        try {
            msg = DbMesgHandler.getInstance(cntx).getMessageByID(msg_id);
            title = msg.getTitle();
            md = DuomoStoreMetadata2.from(msg);
            // A message without parseable metadata, or any exception during lookup, returns a null
            // view, so the fragment shows no UI.
            if (md == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        itemView = inflater
                .inflate(LAYOUT, container, false);

        // fillFrom reads itemView, so it must run after the inflate above.
        fillFrom(msg, md);

        return itemView;

    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is a static field on the activity, so the title is reset on every resume,
        // including on return from the browser or maps activity.
        MainActivityVFD.toolbar.setTitle(R.string.vfd_menu_section_ristoro);
    }

    public void fillFrom(final HiEngageMessage msg, final DuomoStoreMetadata2 md){

        image = (ImageView) itemView.findViewById(R.id.event_card_image);
        event_title = (TextView) itemView.findViewById(R.id.event_card_event_title);
        desc = (TextView) itemView.findViewById(R.id.event_card_description);
        event_type_badge = (ImageView) itemView.findViewById(R.id.event_card_event_type_icon);
        time =  (TextView) itemView.findViewById(R.id.event_card_time);
        event_location = (TextView) itemView.findViewById(R.id.event_card_event_location);
        link = (TextView) itemView.findViewById(R.id.event_card_link);
        phone = (TextView) itemView.findViewById(R.id.event_card_phone);

        link_container = itemView.findViewById(R.id.event_card_event_link_btn) ;
        location_container = itemView.findViewById(R.id.event_card_event_location_btn);


        try{
            String img = (String) msg.getFile_image().get(0);
            if(img != null)MyImageLoader.loadImage(getActivity(), "file://" + img, image);
        }catch (Exception e){}


        event_title.setText(msg.getTitle());
        desc.setText(msg.getDescription());
        time.setText(md.getOpeningHours());
        event_location.setText(md.address);
        link.setText(md.link);
        phone.setText(md.phoneNumber);

        // Captured as a final local for the click listener; it is parsed into a Uri only when the
        // button is tapped.
        final String url = md.link;

        link_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Built once at bind time as x,y, so x 1.5 and y 2.5 give 1.5,2.5, which the location
        // button appends to the directions URL.
        final String comaSeparatedCoordina = String.valueOf(md.getCoordinates().x)+","+String.valueOf(md.getCoordinates().y);


        location_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open directions to the store coordinates
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + comaSeparatedCoordina));
                startActivity(intent);
            }
        });

    }

}
