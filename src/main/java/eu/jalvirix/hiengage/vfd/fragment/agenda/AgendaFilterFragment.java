/*
 * A dialog that lets the user choose agenda filters from the topics and locations known to
 * EventHandler. onCreateDialog inflates the layout. fillTheList loads the filter saved under
 * FILTER_TAG and hands it, with all topics and locations, to the list adapter. Pressing OK saves
 * the adapter's filter under the same tag and posts an EventListUpdateRequest carrying that tag on
 * the default EventBus, so listeners can refresh. Cancel leaves everything as it was.
 */
package eu.jalvirix.hiengage.vfd.fragment.agenda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.AgendaEventFlterListAdapter;
import eu.jalvirix.hiengage.vfd.adapters.RealySimpleListAdapter;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventListUpdateRequest;

import java.util.ArrayList;
import java.util.Set;

public class AgendaFilterFragment extends DialogFragment {

    /**
     * Loading, saving and the update request all use this one key, so they must keep agreeing on
     * it.
     */
    public static final String FILTER_TAG="vfd_test_topics";

    private static final String TAG = "AgendaFilterFragment";

    EventHandler.Filter filter;
    ListView lv;
    AgendaEventFlterListAdapter filterAdapter;
    private Context cntx;
    private LayoutInflater inflater;

    private static final int LAYOUT = R.layout.agenda_filter;

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {

        // The context is captured here and reused by fillTheList, loadFilter and saveFilter. None
        // of them may run before this point.
        cntx = getActivity();
        inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return getMDialog(inflater, LAYOUT);

    }


    private AlertDialog getMDialog(LayoutInflater inflater, int rid) {

        // A null parent is passed because the AlertDialog supplies its own container for the view.
        View dView = inflater.inflate(rid, null);

        fillTheList(dView);

        return new AlertDialog.Builder(cntx).setView(dView).setPositiveButton(R
                .string.agenda_filter_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The filter is saved before the update is posted, so a listener that reloads the
                // filter under FILTER_TAG finds the new choice.
                saveFilter(filterAdapter.getFilter());
                EventBus.getDefault().post(new EventListUpdateRequest(FILTER_TAG));
            }
        }).setNegativeButton(R.string.agenda_filter_cancell, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // skip
            }
        }).create();
    }


    private void fillTheList(View rootView) {
        int l = R.id.agenda_filter_list_listview;
        lv = (ListView) rootView.findViewById(l);

        EventHandler eh = EventHandler.getInstance(cntx);

        // The filter has to be loaded before the adapter is built, because the adapter starts from
        // it.
        this.filter = loadFilter(eh);

        filterAdapter = new AgendaEventFlterListAdapter(cntx, eh.getTopics(), eh.getLocations(), filter);
        lv.setAdapter(filterAdapter);

    }

    private EventHandler.Filter loadFilter(EventHandler eh) {

        EventHandler.Filter f = EventHandler.Filter.load(cntx, FILTER_TAG);

        return f;
    }

    private void saveFilter(EventHandler.Filter filter) {


        filter.save(cntx, FILTER_TAG);

    }


    private void onCriteriaChanged() {
        EventBus.getDefault().post(new EventListUpdateRequest(TAG));

    }


    /**
     * An older adapter that shows one row per string and marks a row selected when its string is
     * in the shared state set.
     */
    @Deprecated
    private class ListAda extends RealySimpleListAdapter {

        LayoutInflater inflater;

        ArrayList<String> items;


        Set<String> state;

        /**
         * The set is stored by reference, so clicks change the caller's own set.
         */
        public ListAda(Context cntx, ArrayList<String> all_items, Set<String> actual_state) {
            this.inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = all_items;
            this.state = actual_state;
        }

        @Override
        public int getCount() {

            return items.size();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v = inflater.inflate(R.layout.agenda_filter_item, parent, false);

            final String item = items.get(position);



            // Selection is read once, when the row is built, and captured for the click listener.
            final boolean selected = state.contains(item);

            setItemViewSelectedState(v, selected);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View _v) {
                    // A click toggles the row's string in the shared set: it is removed if it was
                    // present and added if it was absent.
                    if (selected)
                        state.remove(item);
                    else
                        state.add(item);

                    setItemViewSelectedState(v, selected);
                }
            });

            return v;
        }

    }

    /**
     * Selected rows get a blue background, all others white.
     */
    private void setItemViewSelectedState(View view, boolean selected) {


        if (selected)
            view.setBackgroundColor(Color.BLUE);
        else
            view.setBackgroundColor(Color.WHITE);

    }

}
