package eu.jalvirix.hiengage.vfd.adapters;

import android.widget.BaseAdapter;

/**
 * BaseAdapter for lists whose rows need no item objects: subclasses give only getCount and getView.
 */
public abstract class RealySimpleListAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
