/*
 * Fills a map pin info layout with a message's title, description and first image. Each
 * constructor runs init to find the views, and all but the view-only one then call from. The
 * message is either loaded from DbMesgHandler by id or passed in directly. An optional MCallback
 * is notified once the image either loads or fails, so a caller can refresh the pin.
 */
package eu.jalvirix.hiengage.vfd.viewholders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.MCallback;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import me.torvilin.caspect.CImageView;

public class MapInfoContentsPinHolder {
    public static final int LAYOUT = R.layout.location_poi_map_pin_layout;
    public CImageView image;
    public TextViewWithFonts title;
    public TextViewWithFonts desc;
    public View root;
    MCallback callback;

    /**
     * The callback is assigned after from(), so the image listener sees it only if the load
     * finishes after the constructor returns.
     */
    public MapInfoContentsPinHolder(View view, String msgId, MCallback _callback) throws Exception {
        HiEngageMessage msg = DbMesgHandler.getInstance(view.getContext()).getMessageByID(msgId);
        init(view);
        from(msg);
        callback = _callback;
    }

    /**
     * Leaves the views unfilled, so from() must be called later to show a message.
     */
    public MapInfoContentsPinHolder(View view) {
        init(view);
    }

    public MapInfoContentsPinHolder(View root, HiEngageMessage msg) {
        init(root);
        from(msg);
    }

    void init(View root) {
        this.root = root;
        Utils.V v = Utils.V.in(root);
        image = (CImageView) root.findViewById(R.id.location_poi_map_pin_image);
        title = (TextViewWithFonts) v.find(R.id.location_poi_map_pin_title);
        desc = (TextViewWithFonts) v.find(R.id.location_poi_map_pin_subtitle);
    }

    public void from(HiEngageMessage msg) {
        title.setText(msg.getTitle());
        desc.setText(msg.getDescription());
        try {
            // Only the first image is used. An empty or null list, or a non-String entry, throws
            // and is caught below, which leaves the pin without an image.
            String imagePath = (String) msg.getFile_image().get(0);
            if (imagePath != null) {
                MyImageLoader.loadImageForMapPinLegacy(root.getContext(),
                        "file://" + imagePath, image, new MyImageLoader.IOnImageReady() {
                            // Both success and failure notify the callback, so a waiting caller is
                            // released either way.
                            @Override
                            public void onImageReady(Bitmap bitmap) {
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                if (callback != null) {
                                    callback.onCallback();
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                if (callback != null) {
                                    callback.onCallback();
                                }
                            }

                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
