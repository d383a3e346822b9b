/*
 * Shows a list of section captions taken from AboutPreviewContent.ITEMS and reports the tapped
 * section's id to the parent fragment. onCreate builds the adapter over that shared static list
 * and casts the parent fragment to the selection listener, so this fragment has to be hosted as a
 * child of a fragment implementing OnAboutVenerandaSectionSelectedListener or the cast throws. The
 * adapter and the click handler index the same ITEMS list, so a list position maps straight to an
 * item id.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.aboutveneranda.AboutPreviewContent.AboutPreviewItem;
import eu.jalvirix.hiengage.vfd.interfaces.OnAboutVenerandaSectionSelectedListener;

import java.util.List;

public class AboutHomeFragment extends ListFragment{
    static final int ITEM_LAYOUT = R.layout.about_veneranda_manu_item;
    Context cntx;
    OnAboutVenerandaSectionSelectedListener cb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cntx = getActivity();
        // getParentFragment() returns null when this fragment is added directly to an activity;
        // the null check in onListItemClick covers that case.
        cb = (OnAboutVenerandaSectionSelectedListener) getParentFragment();
        // The resource argument 0 is not used for inflation, because getView inflates ITEM_LAYOUT
        // itself.
        AboutThumbsAdapter ada = new AboutThumbsAdapter(cntx, 0, AboutPreviewContent.ITEMS);
        setListAdapter(ada);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if(cb != null){
            cb.onAboutVenerandaSectionSelected(AboutPreviewContent.ITEMS.get(position).id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivityVFD.toolbar.setTitleBySection(80);
    }

    private class AboutThumbsAdapter extends ArrayAdapter<AboutPreviewItem> {
        int CAPTION = R.id.about_veneranda_thumbs_item_caption;
        LayoutInflater inflater;


        public AboutThumbsAdapter(Context context, int resource, List<AboutPreviewItem> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses the recycled row when the ListView supplies one, so inflation happens only
            // for rows that do not exist yet.
            if (convertView == null) {
                v = inflater.inflate(ITEM_LAYOUT, parent, false);
            } else {
                v = convertView;
            }
            TextView tv = (TextView) v.findViewById(CAPTION);
            AboutPreviewItem i = getItem(position);
            tv.setText(i.captionResource);
            return v;
        }
    }
}
