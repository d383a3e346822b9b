/*
 * Shows a grid of media thumbnails of one type from a list of file paths, and opens a tapped item
 * in an external viewer. The type given at construction chooses the thumbnail source, the
 * placeholder and the MIME type of the view intent. setData swaps in a new list. A missing or
 * too-short path shows the audio icon fallback through asignImage.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class MediaGalleryImageAdapter extends RecyclerView.Adapter<MediaGalleryThumbsViewHolder> {

    private static final String AUDIO_EXT = "mp3";
    private static final String HARDCODED_DBG_IMG_PATH = "assets://tmp_imgs/audio.mp3";
    private static final String HARDCODED_MP3_THUMB_PATH = "assets://tmp_imgs/audio_icon.gif";
    ArrayList<String> photoList;
    Context cntx;
    MultimediaFilesHelper.MediaFileType type;

    public MediaGalleryImageAdapter(Context cntx, MultimediaFilesHelper.MediaFileType type) {
        super();
        this.cntx = cntx;
        this.type = type;
        photoList = new ArrayList<>();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so a refresh has to be
     * triggered by the caller. null is accepted and counts as zero items.
     */
    public void setData(ArrayList<String> data){
        photoList = data;
    }

    @Override
    public int getItemCount() {return photoList == null? 0 : photoList.size(); }

    @Override
    public void onBindViewHolder(MediaGalleryThumbsViewHolder viewHolder, int position) {
        Log.d("","");
        if( photoList != null) {
            final String path = photoList.get(position);
            // A path of two characters or fewer counts as missing and takes the fallback branch.
            if(path!=null && path.length()>2){
                final String perc = "file://" + path ;
                // The listener is set on every bind, so a reused holder never keeps the action of
                // its previous item.
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(cntx,perc+"",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(perc));
                        if(type == MultimediaFilesHelper.MediaFileType.VIDEO){
                            intent.setDataAndType(Uri.parse(perc), "video/*");
                        }else if(type == MultimediaFilesHelper.MediaFileType.IMAGE) {
                            intent.setDataAndType(Uri.parse(perc), "image/*");
                        }else{
                            intent.setDataAndType(Uri.parse(perc), "audio/*");
                        }
                        // startActivity throws when no app handles the intent. That case is logged
                        // instead of ending the app.
                        try {
                            cntx.startActivity(intent);
                        } catch (RuntimeException e) {
                            Log.w("MediaGalleryImageAdapter", "Cannot open " + perc, e);
                        }
                    }
                });

                // If type matches none of the three values, myPath stays empty and the photo
                // placeholder is used.
                String myPath = "";
                int placeholder = R.drawable.notes_photo;

                // Audio items use a fixed drawable and make no loader call.
                if(type == MultimediaFilesHelper.MediaFileType.AUDIO) {
                    viewHolder.image.setImageResource(R.drawable.notes_audio);
                } else {
                    if(type == MultimediaFilesHelper.MediaFileType.VIDEO) {
                        placeholder = R.drawable.notes_video;
                        myPath = path;
                    }
                    else if(type == MultimediaFilesHelper.MediaFileType.IMAGE) {
                        placeholder = R.drawable.notes_photo;
                        myPath = "file://" + path;
                    }

                    MyImageLoader.loadThumb(cntx, myPath, viewHolder.image, placeholder);
                }

            }else{
                // Clears any listener left from a reused holder, so the fallback cell is not
                // clickable.
                viewHolder.image.setOnClickListener(null);
                // The fallback path ends in mp3, so asignImage swaps it for the bundled audio
                // icon.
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

    /**
     * Loads the audio icon instead of the uri when the extension that MimeTypeMap reads from it is
     * mp3; any other uri loads as given.
     */
    private void asignImage(String uri, ImageView imageView) {
        String loadPath;
        if (MimeTypeMap.getFileExtensionFromUrl(uri).equals(AUDIO_EXT)) {
            loadPath = HARDCODED_MP3_THUMB_PATH;
        } else {
            loadPath = uri;
        }

        MyImageLoader.loadImage(cntx, loadPath, imageView);
    }
}
