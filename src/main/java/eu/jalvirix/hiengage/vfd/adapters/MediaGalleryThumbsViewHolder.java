/*
 * Holds the image view of a media gallery cell, looked up once when the cell is created so that
 * each bind can reuse it.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.R;

public class MediaGalleryThumbsViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public MediaGalleryThumbsViewHolder(View itemView) {
        super(itemView);
        image = (ImageView)itemView.findViewById(R.id.media_gallery_cell_img);
    }
}
