package eu.jalvirix.hiengage.vfd.loders;

import android.content.Context;
import android.support.annotation.Nullable;

import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.sandbox.loaders.SampleLoader2;

import java.util.ArrayList;
import java.util.Date;

/**
 * Loads the events matching the filter and dates, in EventHandler.getMsgId order. A message
 * without event metadata gives a null entry; one that cannot be read is left out.
 */
public class EventsLoader extends SampleLoader2<ArrayList<HiEngageMetadataEvent>> {
    EventHandler.Filter filter;
    Date start, end;
    int limit;

    public EventsLoader(Context ctx, EventHandler.Filter filter, Date start, @Nullable Date end, int limit) {
        super(ctx);
        this.filter = filter;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    @Override
    public ArrayList<HiEngageMetadataEvent> loadInBackground() {
        ArrayList<HiEngageMetadataEvent> events = new ArrayList<>();
        for (String msgId : EventHandler.getInstance(getContext()).getMsgId(filter, start, end, limit)) {
            try {
                events.add(HiEngageMetadataEvent.fromMsgId(getContext(), msgId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return events;
    }
}
