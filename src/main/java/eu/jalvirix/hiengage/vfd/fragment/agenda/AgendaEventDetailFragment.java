/*
 * Shows one agenda event, looked up by message id, and lets the user hand it to the device
 * calendar. newInstance stores the id in the fragment arguments. onCreateView reads the id, loads
 * the message from the message database, converts it to an event and records a screen view, then
 * inflates the layout and fills it through EventCardViewHolder. The add-to-calendar button turns
 * the loaded event into a calendar insert intent. The title comes from the loaded message, so
 * getTitle returns null until the view has been created.
 */
package eu.jalvirix.hiengage.vfd.fragment.agenda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrowAndPallino;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;
import eu.jalvirix.hiengage.vfd.viewholders.EventCardViewHolder;

public class AgendaEventDetailFragment extends FragmentWithTitleAndBackArrowAndPallino {

    private static final String ARG_MSG_ID = "msg_id";
    HiEngageMetadataEvent event;
    View addToCalendar_btn;
    private String msg_id;
    private Context cntx;

    private String title;


    /**
     * The id travels in the arguments bundle rather than a field, so it is still there when
     * Android re-creates the fragment.
     */
    public static AgendaEventDetailFragment newInstance(String msg_id) {
        AgendaEventDetailFragment fragment = new AgendaEventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG_ID, msg_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    public int getColor() {
        return getResources().getColor(R.color.agenda);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        cntx = getActivity();
        msg_id = getArguments().getString(ARG_MSG_ID);

        HiEngageMessage msg = null;


        // Any failure here is caught and null is returned instead of a view. This covers a message
        // that is not found (null makes getTitle throw), a conversion error or an analytics error.
        try {
            msg = DbMesgHandler.getInstance(cntx).getMessageByID(msg_id);
            title = msg.getTitle();
            event = HiEngageMetadataEvent.from(msg);
            GaSingleton.getInstance(getActivity()).sendScreenView("Evento", msg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        // Inflation runs only after the event has loaded, so the click listener and the card
        // holder never see a null event from this method.
        View view = inflater.inflate(R.layout.agenda_event_detail, container, false);

        addToCalendar_btn = view.findViewById(R.id.agenda_event_datail_add_to_cal);
        addToCalendar_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addToCalendar(event);
            }
        });

        EventCardViewHolder ech = new EventCardViewHolder(view);
        ech.from(event);

        return view;

    }


    /**
     * The locations are joined into one string for the calendar's single location field.
     */
    private void addToCalendar(HiEngageMetadataEvent event) {
        String title = event.title;
        String location = Utils.getCommaDelimitedString(event.getLocations());
        String desc = event.description;


        long startInMillis = 0;
        long endInMillis = 0;
        // Missing or failing dates are ignored. If the start is read but the end throws, the start
        // is kept and the end stays 0.
        try {
            startInMillis = event.getStartDate().getTime();
            endInMillis = event.getEndDate().getTime();
        } catch (Exception e) {
        }


        // ACTION_INSERT with the event item type asks a calendar app to open a prefilled new-event
        // screen. The user still confirms there.
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(Events.TITLE, title);
        calIntent.putExtra(Events.EVENT_LOCATION, location);
        calIntent.putExtra(Events.DESCRIPTION, desc);
        // A zero time means the date was not known, so the extra is left out. For example, if both
        // dates fail, neither the begin nor the end time is sent.
        if (startInMillis > 0)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startInMillis);
        if (endInMillis > 0)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endInMillis);

        startActivity(calIntent);

    }

}
