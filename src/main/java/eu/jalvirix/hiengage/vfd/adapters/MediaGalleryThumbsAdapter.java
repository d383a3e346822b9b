/*
 * Fills a fixed grid of 100 thumbnail cells from photoList, loading each path as a file URI
 * through MyImageLoader. A cell gets the bundled audio icon through asignImage when it has no
 * entry, when the list is null, or when its path has two characters or fewer.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class MediaGalleryThumbsAdapter extends RecyclerView.Adapter<MediaGalleryThumbsViewHolder> {

    private static final String AUDIO_EXT = "mp3";
    private static final String HARDCODED_DBG_IMG_PATH = "assets://tmp_imgs/audio.mp3";
    private static final String HARDCODED_MP3_THUMB_PATH = "assets://tmp_imgs/audio_icon.gif";
    ArrayList<String> photoList;
    Context cntx;


    public MediaGalleryThumbsAdapter(Context cntx) {
        super();
        this.cntx = cntx;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 100 whatever photoList holds, so positions past the end of the
        // list still bind and use the fallback.
        return 100;
    }

    @Override
    public void onBindViewHolder(MediaGalleryThumbsViewHolder viewHolder, int position) {
        Log.d("","");

        // The size check keeps get() in range, because the item count does not follow the list.
        if( photoList != null && photoList.size()>position) {
            String path = photoList.get(position);
            if(path!=null && path.length()>2){
                String perc = "file://" + path;
                MyImageLoader.loadImage(cntx, perc, viewHolder.image);
            }else{
                asignImage(HARDCODED_DBG_IMG_PATH,viewHolder.image);
            }
        } else {
            asignImage(HARDCODED_DBG_IMG_PATH,viewHolder.image);
        }
    }

    @Override
    public MediaGalleryThumbsViewHolder onCreateViewHolder(ViewGroup group, int viewType) {

        View itemView = LayoutInflater.from(cntx).inflate(R.layout.travel_note_media_gallery_cell, group, false);
        MediaGalleryThumbsViewHolder ch = new MediaGalleryThumbsViewHolder(itemView);
        return ch;
    }

    private int getRandColor(){
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        return color;
    }

    private void asignImage(String uri, ImageView imageView) {
        String loadPath;
        // A uri ending in mp3 is swapped for the audio icon. The fallback constant ends in mp3, so
        // it always gets the icon.
        if (MimeTypeMap.getFileExtensionFromUrl(uri).equals(AUDIO_EXT)) {
            loadPath = HARDCODED_MP3_THUMB_PATH;
        } else {
            loadPath = uri;
        }

        MyImageLoader.loadImage(cntx, loadPath, imageView);
    }
}
