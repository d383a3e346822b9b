package eu.jalvirix.hiengage.vfd.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageUtils {

    /**
     * Returns a blurred ARGB_8888 copy and recycles source, as a Picasso Transformation that
     * returns a new bitmap must. radius is in pixels, from 1 to 25.
     */
    public static Bitmap bluredImage(Context cntx, Bitmap source, int radius) {
        Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(cntx);
        try {
            Allocation in = Allocation.createFromBitmap(rs, blurred);
            Allocation out = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(radius);
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(blurred);
        } finally {
            rs.destroy();
        }
        source.recycle();
        return blurred;
    }

    /**
     * Fits the whole image in the view. callback may be null; a file that does not decode (e.g. a
     * ciphered one) is reported through onLoadFailed.
     */
    public static void loadGalleyImage(Context cntx, String path, ImageView iv,
            final MyImageLoader.IOnImageReady callback) {
        Picasso.with(cntx).load(path).fit().centerInside().into(iv, new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null)
                    callback.onImageReady(null);
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onLoadFailed();
            }
        });
    }

    /**
     * path is the stored image uri (content://, file:// or http).
     */
    public static void setUserProfileImage(Context cntx, ImageView iv, String path) {
        setUserProfileImage(cntx, iv, Uri.parse(path));
    }

    public static void setUserProfileImage(Context cntx, ImageView iv, Uri uri) {
        Picasso.with(cntx).load(uri).fit().centerCrop().into(iv);
    }
}
