/*
 * Feeds the navigation drawer's ExpandableListView from a NavigationMenuLetStructure, with each
 * section as a group and its subsections as children. Section and subsection IDs serve as the
 * list's item IDs. bind is the entry point: it builds the structure, attaches the adapter and
 * removes the list's built-in indicators so the layouts' own indicator is used. Zpreloadinfos
 * separately collects today's opening hours for the location messages.
 */
package eu.jalvirix.hiengage.vfd.fragment.menu;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.model.InfoPraticheMetadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationLeftDrawerMenuAdapter2 extends BaseExpandableListAdapter {

	private static final boolean DEBUG = false;

	/**
	 * Keyed view tags set with setTag(int, Object) need an application resource ID as the key,
	 * which is why these tag keys are ID resources.
	 */
	@IdRes
	private static final int TAG_ITEM_VIEWHOLDER = R.id.tag_navigation_left_item_id;
	public static final int NOT_AN_ID = 0;
	@IdRes
	private static final int TAG_GROUP_VIEWHOLDER = R.id.tag_navigation_left_group_id;
	private Map<String,String> location_opening_table = null;
	int c_default_text;
	@LayoutRes
	private static final int LAYOUT_GROUP = R.layout.navigation_left_menu_group;
	@LayoutRes
	private static final int LAYOUT_ITEM = R.layout.navigation_left_menu_item;
	private Context cntx;
	private List<NavigationMenuLetStructure.Section> menuGroups;
	private LayoutInflater inflater;


	/**
	 * The default caption colour is resolved once here and reused whenever a section's own colour
	 * cannot be applied.
	 */
	public NavigationLeftDrawerMenuAdapter2(final Context cntx, final NavigationMenuLetStructure navigationStructure) {
		this.cntx = cntx;
		inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuGroups = navigationStructure.getMenuItems();
		c_default_text = cntx.getResources().getColor(R.color.vfd_menu_section_text_color);
	}

	@Override
	public int getGroupCount() {
		return menuGroups.size();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		return menuGroups.get(groupPosition).subsections.size();
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return null;
	}

	/**
	 * Returns the subsection ID, the same value getChildId gives, rather than a subsection object.
	 */
	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		return menuGroups.get(groupPosition).subsections.get(childPosition).subsectionId;
	}

	/**
	 * A group with more than one child reports NOT_AN_ID, which is 0; a group with zero or one
	 * child reports its own section ID. For example, a group with three subsections gives 0, and
	 * one with a single subsection gives its sectionId.
	 */
	@Override
	public long getGroupId(final int groupPosition) {
		long g;
		if(getChildrenCount(groupPosition) > 1){
			g = NOT_AN_ID;
		}
		else{
			g = menuGroups.get(groupPosition).sectionId;
		}
		return g;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return menuGroups.get(groupPosition).subsections.get(childPosition).subsectionId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
		// group views are always inflated fresh, never recycled
		convertView = null;
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(LAYOUT_GROUP, parent, false);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(TAG_GROUP_VIEWHOLDER, holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag(TAG_GROUP_VIEWHOLDER);
		}

		NavigationMenuLetStructure.Section section = menuGroups.get(groupPosition);
		// section.color is used as a colour resource ID. If either lookup throws, for example
		// because it is not a valid resource, the bar container is hidden and the caption takes
		// the default colour.
		try {
			holder.colorfullBar.setBackgroundResource(section.color);
			holder.colorfullBarContainer.setVisibility(View.VISIBLE);
			int c_ = cntx.getResources().getColor(section.color);
			holder.caption.setTextColor(c_);
		} catch (Exception e) {
			holder.colorfullBarContainer.setVisibility(View.GONE);
			holder.caption.setTextColor(c_default_text);
		}

        holder.caption.setText(section.caption);
		ImageView indicator = holder.groupExpandIndicator;
		int itemcount = getChildrenCount(groupPosition);
		// INVISIBLE rather than GONE keeps the indicator's space in the row, and for groups with
		// children the selected state follows isExpanded.
		if (itemcount == 0) {
			indicator.setVisibility(View.INVISIBLE);
		} else {
			indicator.setSelected(isExpanded);
			indicator.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		// child views are always inflated fresh, never recycled
		convertView = null;
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(LAYOUT_ITEM, parent, false);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(TAG_ITEM_VIEWHOLDER, holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag(TAG_ITEM_VIEWHOLDER);
		}

		NavigationMenuLetStructure.Section section = menuGroups.get(groupPosition);
		NavigationMenuLetStructure.Subsection ss = section.subsections.get(childPosition);


        holder.caption.setText(ss.caption);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	/**
	 * Builds a new structure and a new adapter on every call, and the null indicators turn off the
	 * list's built-in group and child arrows.
	 */
	public static void bind(final Context cntx, final ExpandableListView navigationExpandableListView) {
		navigationExpandableListView.setAdapter(new NavigationLeftDrawerMenuAdapter2(cntx,new NavigationMenuLetStructure(cntx)));
		navigationExpandableListView.setChildIndicator(null);
		navigationExpandableListView.setGroupIndicator(null);
	}

    /**
     * Maps each location message's info key to today's opening interval, such as 09:00 - 17:00, or
     * to null when today has no entry or lacks a start or end time. A NullPointerException while
     * reading the opening skips that message entirely, so its key is absent. Failures from the
     * database calls propagate as the declared Exception.
     */
    private Map<String,String> Zpreloadinfos(Context cntx) throws Exception {
        DbMesgHandler dbh = DbMesgHandler.getInstance(cntx);
		ArrayList<String> msgIds = dbh.getMessagesIDByCathegory("locations");
        Map<String,String> location_time = new HashMap<>();
		Date date = null;
		for(String msgId : msgIds) {
            HiEngageMessage msg = dbh.getMessageByID(msgId);
            String key = msg.getInfo();
			InfoPraticheMetadata md = InfoPraticheMetadata.from(msg);
			try {
				InfoPraticheMetadata.Day d = md.opening.today(date);
				if (d != null && d.start_time != null && d.end_time != null) {
					String timeInterval = d.start_time + " - " + d.end_time;
					location_time.put(key, timeInterval);
				} else {
					location_time.put(key, null);
				}
			} catch (NullPointerException e) {
			}
        }
        return location_time;
    }


	/**
	 * Caches a group row's views so they are looked up once per inflated row. The indicator starts
	 * unselected until getGroupView sets it from isExpanded.
	 */
	private class GroupViewHolder {

		@IdRes
		private static final int CAPTION = R.id.navigation_left_menu_group_text;

		@IdRes
		private static final int COLOR_BAR = R.id.navigation_left_menu_group__colorfull_bar;

		@IdRes
		private static final int GROUP_INDICATOR = R.id.navigation_left_menu_group_expand_indicator;

		@IdRes
		private static final int COLORFULL_BAR_CONTAINER = R.id.navigation_left_menu_group_colorfull_bar_container;

		public TextView caption;

		public View colorfullBar;

		public ImageView groupExpandIndicator;

		public View colorfullBarContainer;

		public GroupViewHolder(final View rootView) {
			caption = (TextView) rootView.findViewById(CAPTION);
			colorfullBar = rootView.findViewById(COLOR_BAR);
			groupExpandIndicator = (ImageView) rootView.findViewById(GROUP_INDICATOR);
			colorfullBarContainer = rootView.findViewById(COLORFULL_BAR_CONTAINER);

			groupExpandIndicator.setSelected(false);
		}
	}

	/**
	 * Holds only the caption view of a child row.
	 */
	private class ItemViewHolder {

		private static final int CAPTION = R.id.navigation_left_menu_item_text;

		public TextView caption;

		public ItemViewHolder(final View rv) {
			caption = (TextView) rv.findViewById(CAPTION);
		}
	}
}
