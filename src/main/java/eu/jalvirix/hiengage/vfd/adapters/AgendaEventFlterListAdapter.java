/*
 * Lists agenda filter choices in two sections: a "Locations" header followed by each location,
 * then a "Topics" header followed by each topic. Each item row shows a translated caption, and its
 * check mark reflects whether the raw tag is in the shared EventHandler.Filter. Tapping a row
 * toggles the check and edits filter.places or filter.topics in place, so a holder of getFilter
 * sees the change directly. The constructor fixes the header positions and stores colours in
 * static fields that the nested view holder reads.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.utils.language.TopicsTranslator;
import eu.jalvirix.hiengage.vfd.viewholders.EventCardViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class AgendaEventFlterListAdapter implements ListAdapter {

    /**
     * View type ids 0 to 3; getViewTypeCount returns 4 to match.
     */
    private final static int HEADER_LOCATION = 0;
    private final static int ITEM_LACATION = 1;
    private final static int HEADER_TOPIC = 2;
    private final static int ITEM_TOPIC = 3;
    /**
     * These colours are static, shared by every instance, and overwritten by each construction;
     * the static nested holder reads them.
     */
    static int c_headerText;
    static int c_headerBG;
    static int c_itemText;
    static int c_itemSelectedText;
    static int c_itemBG;
    Context cntx;
    int h1pos;

    Collection<String> topics;
    Collection<String> locations;
    int h2pos;
    ArrayList<String> captions;
    LayoutInflater inflater;
    EventHandler.Filter filter;

    public AgendaEventFlterListAdapter(Context cnx, Collection<String> all_topic_items, Collection<String> all_locations_items, EventHandler.Filter filter) {
        this.cntx = cnx;
        this.filter = filter;

        this.topics = all_topic_items;
        this.locations = all_locations_items;
        h1pos = 0;
        // With 3 locations, the locations header sits at 0, locations at 1 to 3, the topics header
        // at 4 and topics from 5.
        h2pos = 1 + locations.size();


        // The order here must match the positions used by getItemViewType, because getView indexes
        // captions by position.
        captions = new ArrayList<>();
        captions.add("Locations");
        captions.addAll(locations);
        captions.add("Topics");
        captions.addAll(topics);
        inflater = (LayoutInflater) cnx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        c_headerText = cnx.getResources().getColor(R.color.agenda_filter_header_text);
        c_headerBG = cnx.getResources().getColor(R.color.agenda_filter_header_backgroud);
        c_itemText = cnx.getResources().getColor(R.color.agenda_filter_item_text);
        c_itemSelectedText = cnx.getResources().getColor(R.color.agenda_filter_selected_item_text);
        c_itemBG = cnx.getResources().getColor(R.color.agenda_filter_item_background);
    }

    public EventHandler.Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        String currentText = captions.get(position);
        // A fresh row is inflated on every call; convertView is not reused.
        final ItemViewHolder holder = new ItemViewHolder(inflater, parent, type);

        // Headers first get a translated caption here; setTtleForHeader then replaces it with the
        // raw caption and header colours.
        View v = holder.setTag(currentText).getItemView();

        switch (type) {
            case HEADER_LOCATION:
            case HEADER_TOPIC:
                v = holder.setTtleForHeader(currentText).getItemView();
                break;
            case ITEM_LACATION:
            case ITEM_TOPIC:
                v = holder
                        .setTag(currentText)
                        .getItemView();

                // The initial check comes from the filter; a null filter or set shows the row
                // unselected.
                holder.setSelected(holder.inFilter(filter));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Membership is read from the adapter's current filter at click time, so
                        // clicks after update edit the new filter.
                        boolean is_in_filter = holder.inFilter(filter);
                        holder.setSelected(!is_in_filter);
                        setStateinFilter(holder, !is_in_filter);
                    }
                });


                break;
        }

        return v;
    }

    /**
     * Topic rows go to filter.topics; any other row type, in practice location rows, goes to
     * filter.places. Unlike inFilter, there is no null check, so the filter and its sets must
     * exist when a row is clicked.
     */
    private void setStateinFilter(ItemViewHolder holder, boolean selected) {
        int type = holder.getType();
        String tagToInsertInFilter = holder.tag_name;
        if (type == ITEM_TOPIC) {
            if (selected) {
                filter.topics.add(tagToInsertInFilter);
            } else {
                filter.topics.remove(tagToInsertInFilter);
            }
        } else {
            if (selected) {
                filter.places.add(tagToInsertInFilter);
            } else {
                filter.places.remove(tagToInsertInFilter);
            }
        }
    }

    /**
     * Observers are not stored, so a filter swapped by update reaches rows only when getView
     * rebuilds them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Both header rows are disabled; areAllItemsEnabled returns false to match.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != h1pos && position != h2pos;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Two headers plus the items; 3 locations and 2 topics give 7, the size of captions.
        return locations.size() + 2 + topics.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Headers are matched first; any other position before h2pos is a location, and anything
        // after it is a topic.
        if (position == h1pos) {
            type = HEADER_LOCATION;
        } else if (position == h2pos) {
            type = HEADER_TOPIC;
        } else if (position < h2pos) {
            type = ITEM_LACATION;
        } else {
            type = ITEM_TOPIC;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }


    /**
     * Replaces the filter that rows and click handlers read; it does not redraw existing rows.
     */
    public void update(EventHandler.Filter filter) {
        this.filter = filter;
    }

    /**
     * One holder per built row. It keeps the raw tag for filter checks while the caption shows the
     * translated text.
     */
    private static class ItemViewHolder {
        int CAPTION = R.id.agenda_filter_list_item_caption;
        private CheckedTextView caption;
        View rootView;
        int type;
        private String tag_name;

        public ItemViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
            // The row is not attached here; parent supplies layout params only.
            rootView = inflater.inflate(R.layout.agenda_filter_item, parent, false);
            caption = (CheckedTextView) rootView.findViewById(CAPTION);
            this.type = type;
            // Item background by default; setTtleForHeader overrides it for headers.
            rootView.setBackgroundColor(c_itemBG);
        }

        public int getType() {
            return type;
        }

        public ItemViewHolder setTtleForHeader(String title) {
            caption.setText(title);
            rootView.setBackgroundColor(c_headerBG);
            caption.setTextColor(c_headerText);
            caption.setChecked(false);

            return this;
        }

        public ItemViewHolder setTag(String tag_name) {
            this.tag_name = tag_name;
            caption.setText(translate(tag_name));
            return this;
        }

        public View getItemView() {
            return this.rootView;
        }


        public void setSelected(boolean selected) {
            if(selected){
                caption.setTextColor(c_itemSelectedText);
            }else{
                caption.setTextColor(c_itemText);
            }
            caption.setChecked(selected);
        }

        /**
         * Topic rows use filter.topics; all other types use filter.places.
         */
        private Set<String> getFilterSet(EventHandler.Filter filter) {
            Set<String> set;
            if (type == ITEM_TOPIC) {
                set = filter.topics;
            } else {
                set = filter.places;
            }
            return set;
        }

        /**
         * Returns false when the filter or the chosen set is null.
         */
        public boolean inFilter(EventHandler.Filter filter) {
            boolean result = false;
            if (filter != null) {
                Set<String> set = getFilterSet(filter);
                if (set != null) {
                    result = set.contains(this.tag_name);
                }
            }
            return result;
        }

        /**
         * EventCardViewHolder.translate is tried first; TopicsTranslator is used when that result
         * is null or empty.
         */
        public String translate(String tag_string) {
            Resources res = this.caption.getContext().getResources();
            String translated = EventCardViewHolder.translate(res, tag_string);
            if (TextUtils.isEmpty(translated)) {
                translated = TopicsTranslator.translate(this.caption.getResources(), tag_string);
            }
            return translated;
        }


    }
}
