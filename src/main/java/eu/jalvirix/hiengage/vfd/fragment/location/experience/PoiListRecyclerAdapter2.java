/*
 * Adapts a list of message holders to a RecyclerView whose row 0 is an invisible header (view type
 * 99, toolbar layout) and whose rows 1..n show the items at index row-1 on big POI cards filled by
 * PoiPreviewViewHolder2. setPoiMetadata swaps the whole list and redraws every row. A card tap
 * passes its message id to the registered OnMsgClickListener.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.model.PoiMetadata;

import java.util.List;

public class PoiListRecyclerAdapter2 extends RecyclerView.Adapter<PoiPreviewViewHolder2>{

    private List<PoiMetadata.MSgHolder> poimetadataMsgHolder;

    /**
     * The list is kept by reference, not copied; passing null empties the view entirely, header
     * included.
     */
    public void setPoiMetadata(List<PoiMetadata.MSgHolder> poiMetadata) {
        this.poimetadataMsgHolder = poiMetadata;
        notifyDataSetChanged();
    }

    private OnMsgClickListener msgClickListener;

    public void setOnItemClickListener(OnMsgClickListener _clickListener) {
        this.msgClickListener = _clickListener;
    }

    @Override
    public PoiPreviewViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        if(viewType == flag){
            v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.location_subsection_experience_toolbar, parent, false);
            // INVISIBLE rather than GONE keeps the header's layout space, so the first card sits
            // below the toolbar area.
            v.setVisibility(View.INVISIBLE);
        } else {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.experience_poi_card_big, parent, false);
        }
        return new PoiPreviewViewHolder2(v);
    }

    @Override
    public void onBindViewHolder(final PoiPreviewViewHolder2 holder, int position) {
        // the first position is the header, so the data is offset by one
        if(holder.desc != null){//position[off] = position[on] -1
            // Only holders that found a desc view are bound; the header holder is skipped.
            // Exceptions while filling the card are printed so one bad item does not stop the
            // list.
            final PoiMetadata.MSgHolder p = poimetadataMsgHolder.get(position -1);
            try {
                 holder.from(p);
            } catch(Exception e){
                e.printStackTrace();
            }

            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A missing listener or message throws here and is caught and printed, so
                        // the tap does nothing.
                        msgClickListener.onClickMsgId(p.getMsg().getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public void onViewRecycled(PoiPreviewViewHolder2 holder){
        // Clears the listener so a recycled view no longer holds on to its item. A detached view
        // may come back without a new bind, so it keeps its listener.
        holder.getView().setOnClickListener(null);
        super.onViewRecycled(holder);
    }


    /**
     * View type for row 0; every other row uses type 0.
     */
    int flag = 99;

    public int getItemViewType(int position) {
        if (position == 0)
            return flag;

        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts the header row too: 3 items give 4 rows, and a null list gives 0.
        return poimetadataMsgHolder == null ? 0 : poimetadataMsgHolder.size() + 1;
    }

    /**
     * Item count without the header row, for example 3 for 3 items.
     */
    public int getItemCountReal() {
        return poimetadataMsgHolder == null ? 0 : poimetadataMsgHolder.size();
    }

    public interface OnMsgClickListener {
        void onClickMsgId(String id);
    }
}
