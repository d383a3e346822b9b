/*
 * Builds a vertical list of three store rows. StoreRowHolder inflates each row with a badge
 * number, title and caption, and a tap passes the row's id to one shared OnItemSelected. The rows
 * are added in code rather than through an adapter, so the list holds exactly these three entries.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;

public class StoreListFragment extends Fragment {
    OnItemSelected onclick;

    @Override
    public View onCreateView(LayoutInflater in, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout main = new LinearLayout(getActivity());
        main.setOrientation(LinearLayout.VERTICAL);
        onclick = new OnItemSelected() {
            @Override
            public void onItemSelected(int id) {
            }
        };
        // Badge counts 1 to 3 are shown as text through String.valueOf; the row ids 0 to 2 are
        // what the listener receives.
        main.addView(new StoreRowHolder(in, 0x1, "cambiami _", "lorem ", 0, onclick).getView());
        main.addView(new StoreRowHolder(in, 0x2, "store 2 _", "lorem ", 1, onclick).getView());
        main.addView(new StoreRowHolder(in, 0x3, "store 3 _", "lorem ", 2, onclick).getView());


        return main;
    }

    private class StoreRowHolder {

        TextView counter, title, caption;
        private final int LAYOUT_CELL = R.layout.duomo_store_inner_listview_cell;
        int id;
        private View view;

        private StoreRowHolder(LayoutInflater in, int badgeCount, String _title, String _caption, int id,final OnItemSelected cb) {
            View v = in.inflate(LAYOUT_CELL, null, false);
            counter = (TextView) v.findViewById(R.id.store_list_cell_badge);
            title = (TextView) v.findViewById(R.id.store_list_cell_title);
            caption = (TextView) v.findViewById(R.id.store_list_cell_caption);
            counter.setText(String.valueOf(badgeCount));
            title.setText(_title);
            caption.setText(_caption);
            this.id = id;

            view = v;
            // The id parameter is not final, so it is copied into a final local that the anonymous
            // click listener can capture.
            final int id2 = id;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.onItemSelected(id2);
                }
            });


        }

        public View getView() {
            return view;
        }


    }
    /**
     * Receives the id given to StoreRowHolder, not the row's position in the layout.
     */
    interface OnItemSelected{
        void onItemSelected( int id);
    }
}
