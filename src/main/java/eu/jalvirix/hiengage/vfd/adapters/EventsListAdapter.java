/*
 * Shows event cards for a list of message ids. For each row it loads the message from
 * DbMesgHandler, turns it into a HiEngageMetadataEvent and inflates an EventCardViewHolder with
 * the big or small layout picked by setExpanded. The count is one more than the number of ids, and
 * 1 when the list is null or empty. Rows without a loadable event become blank Views. An optional
 * OnEventClickListener receives the id of a tapped card.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.viewholders.EventCardViewHolder;

import java.util.List;

public class EventsListAdapter extends BaseAdapter {

    public final static int EXPANDED = 0;
    public final static int SMALL = 1;
    private  static final int EXPANDED_LAYOUT_ID = R.layout.events_event_card_big;
    private static final int SMALL_LAYOUT_ID = R.layout.events_event_card_small_2;
    Context cntx;
    /**
     * Holds -1 until setExpanded runs, which the constructor always calls.
     */
    int main_card_layout = -1;

    List<String> msg_ids;

    LayoutInflater inflater;
    private EventsListAdapter.OnEventClickListener callback = null;


    public EventsListAdapter(Context cntx, int expanded, List<String> msg_ids_ofEvents) {
        this.cntx = cntx;
        setExpanded(expanded);

        msg_ids = msg_ids_ofEvents;
        inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Any value other than EXPANDED selects the small layout; the choice applies to rows built
     * afterwards.
     */
    public void setExpanded(int expanded){
        if(expanded == EXPANDED){
            main_card_layout = EXPANDED_LAYOUT_ID;
        }else{
            main_card_layout = SMALL_LAYOUT_ID;
        }
    }

    /**
     * Swaps the id list only; redrawing is left to the caller.
     */
    public void update(List<String> msg_ids_ofEvents) {
        this.msg_ids = msg_ids_ofEvents;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }


    @Override
    public int getCount() {
        // 4 ids give 5 rows; the extra row, like the single row for a null or empty list, renders
        // blank in getView.
        if(msg_ids != null){
            if(msg_ids.size() >= 1){
                return msg_ids.size() +1 ;
            }else{
                return 1;
            }
        }else{
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnEventClickListener(OnEventClickListener onEventClickListener) {
        this.callback = onEventClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // At the extra position get throws. A null list, or a null holder from getHolderFrom,
            // fails on the next use. Each of these cases lands in the catch below.
            String msg_id = msg_ids.get(position);
            final EventCardViewHolder card = getHolderFrom(msg_id, parent);

            if (this.callback != null) {
                // The listener captures this row's msg_id.
                card.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventsListAdapter.this.callback.onEventClick(msg_id);
                    }
                });
            }
            view = card.getView();
        } catch (Exception e) {
            // positions without a loadable event (e.g. the trailing extra row) get an empty view
            view = new View(this.cntx);
        }
        return view;
    }

    /**
     * Returns null when the lookup throws or yields no event, and getView relies on its catch to
     * turn that into a blank row.
     */
    private EventCardViewHolder getHolderFrom(String msgId, ViewGroup parent) {
        EventCardViewHolder vh;
        vh = null;
        DbMesgHandler instance = DbMesgHandler.getInstance(cntx);
        HiEngageMetadataEvent event;
        try {
            event = HiEngageMetadataEvent.from(instance.getMessageByID(msgId));
            if (event == null) {
                return vh;
            }
        } catch (Exception e) {
            return vh;
        }
        // The layout is the one current when the row is built.
        vh = EventCardViewHolder.inflate(inflater, parent, main_card_layout);

        vh.from(event);
        return vh;
    }


    /**
     * Receives the message id of the tapped card.
     */
    public interface OnEventClickListener {
        void onEventClick(String msgId);
    }
}
