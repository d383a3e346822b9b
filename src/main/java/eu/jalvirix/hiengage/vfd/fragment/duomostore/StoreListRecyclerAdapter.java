/*
 * Feeds the store list with one invisible spacer row followed by one card per store holder. Row
 * positions are used directly as keys into the holder map, so the card at position n shows the
 * holder whose metadata index is n. The list therefore expects indices 1 to N. Clicking a card
 * asks the modal fragment manager, when there is one, to show that store's detail.
 */
package eu.jalvirix.hiengage.vfd.fragment.duomostore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;

import java.util.Map;

/**
 * Adapter for the store list; position 0 holds an invisible toolbar-sized spacer
 */
public class StoreListRecyclerAdapter extends RecyclerView.Adapter<StorePreviewViewHolder2> {

    Map<Integer, DuomoStoreMetadata2.MSgHolder> poho;

    /**
     * View type of the spacer row. Other rows use type 0, so any value other than 0 keeps the two
     * apart.
     */
    int flag = 99;
    ModalFragmentManager modalFragmentManager;

    public StoreListRecyclerAdapter(final Map<Integer, DuomoStoreMetadata2.MSgHolder> poho, final ModalFragmentManager modalFragmentManager){
        this.poho=poho;
        this.modalFragmentManager = modalFragmentManager;
    }


    @Override
    public StorePreviewViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {

        Context cntx = parent.getContext();
        View v;
        if (viewType == flag) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_subsection_experience_toolbar, parent, false);
            // INVISIBLE keeps the toolbar layout's height while drawing nothing, which pushes the
            // first card down by that amount.
            v.setVisibility(View.INVISIBLE);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.experience_poi_card_big, parent, false);
        }
        return new StorePreviewViewHolder2(cntx, v);
    }


    @Override
    public void onBindViewHolder(StorePreviewViewHolder2 holder, final int position) {
        // Rows whose holder has no desc view get no data and no click listener.
        if (holder.desc != null) {
            // The position is the map key: with indices 1, 2 and 3, position 2 shows index 2. A
            // gap in the indices gives null here.
            final DuomoStoreMetadata2.MSgHolder p = this.poho.get(position);
            holder.from(p);
            // Open the store detail on click
            final StoreListRecyclerAdapter me = this;

            holder.getView().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                    // Opens the detail with the ristoro flag false. When the host had no manager,
                    // clicks do nothing.
                    if (me.modalFragmentManager != null) {
                        me.modalFragmentManager.showStoreDetail(p.getMsg().getId(), false);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? flag : 0;
    }

    @Override
    public int getItemCount() {
        // one extra row for the spacer at position 0
        return this.poho.size()+1;
    }
}
