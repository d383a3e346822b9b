/*
 * Builds a panorama from asset tiles laid side by side in a LinearLayout inside a
 * HorizontalScrollView, and scrolls it to a compass angle. onCreateView prepares the per-slice
 * view cache and registers a one-shot layout listener. That listener fills three blocks of twenty
 * tiles and estimates picWidth and fullScrollWidth from the layout height. After a 2.5 second
 * delay it re-reads the real width, computes the south offset and calls the ready callback.
 * scrolToAngle does nothing until that delayed step has produced a non-negative southOffset and
 * fullScrollWidth is set.
 */
package eu.jalvirix.hiengage.vfd.ar.panorama;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;

/**
 * provides a panoramic view in compass disposition where the user turns it's head to look at each degree
 */
public class SlicePanoramaFragment extends Fragment {
    @IdRes
    private static final String FLDER_ASSETS = "ar-panorama-image-tiles";

    public static float TILE_PROPORTION = 1;
    public static int SLICES_PER_IMAGE = 20;
    /**
     * Set once from SLICES_PER_IMAGE when the class loads; later changes to SLICES_PER_IMAGE do
     * not update it.
     */
    public static int TOT_SICES = SLICES_PER_IMAGE;
    public static int TOT_BLOCKS = 3;
    OnMeasuresComplete callbacK;

    /**
     * misura dell'altezza del layout dov devono essere appese le imagini
     */
    public int layoutAndPicHeight = 0;
    /**
     * dimensione della scroll, calcolata come larghezza blocco * blocks
     */
    public int fullScrollWidth = 0;
    /**
     * larghezza calcolata di una porzione di foto
     */
    public int picWidth = 0;
    /**
     * larghezza dell'area visibile (android.R.id.content)
     */
    public int visibleAreaWidth = 0;

    public void setOnMeasuresComplete(OnMeasuresComplete _callbacK) {
        this.callbacK = _callbacK;

    }

    /**
     * One slot per slice, indexed by slice number; a slot stays null until that slice's image has
     * loaded.
     */
    ArrayList<View> casheList;

    /**
     * @param height heigth of the empty layout
     */
    public static float getImageBlockWidth(float height) {
        // With TILE_PROPORTION 1 each slice is as wide as it is high, so a 500 px height gives 20
        // * 500 = 10000 px per block.
        return height / TILE_PROPORTION * SLICES_PER_IMAGE;
    }

    public int getImageWidth() {
        return picWidth;
    }

    /**
     * Fil in the layout with given blocks and slices, must be called after the layuot has been laid out
     */

    private void fillImage(LinearLayout ll) {
        // Adds TOT_BLOCKS * TOT_SICES views, 60 with the current values, repeating the slice
        // sequence once per block.
        for (int i1 = 0; i1 < TOT_BLOCKS; i1++) {
            for (int i = 0; i < TOT_SICES; i++) {
                try {
                    View v = getView(i, ll);
                    ll.addView(v);
                } catch (Exception e) {
                    // On a failure the same slice is requested and added once more; if that also
                    // fails, both errors are logged and the loop moves on.
                    try {
                        View v = getView(i, ll);
                        ll.addView(v);
                    } catch (Exception ee) {
                        e.printStackTrace();
                        Log.wtf("error", "getting view " + i1 + "-" + i);
                    }
                    e.printStackTrace();
                    Log.e("error", "getting view " + i1 + "-" + i);
                }
            }
        }
    }

    public View getView(final int position, ViewGroup viewGroup) {
        // The image file is chosen by slice index, but the cache is looked up by the raw position.
        // A position beyond the list throws, which is caught so that a new view is built.
        final int i = position % SLICES_PER_IMAGE;
        try {
            final View view = casheList.get(position);
            if (view != null) {
                return (view);
            }
        } catch (Exception e) {
        }

        final ImageView iv = new ImageView(viewGroup.getContext());
        iv.setAdjustViewBounds(true);
        final String name = "panorama-tiles/tiles" + i + ".jpg";
        MyImageLoader.loadImage(getActivity(), "file:///android_asset/" + name, iv, new MyImageLoader.IOnImageReady() {
            @Override
            public void onImageReady(Bitmap resource) {
                iv.setImageBitmap(resource);
                // The cache is filled only when the bitmap arrives, so calls made before that
                // still create new views.
                casheList.set(i, iv);
            }

            @Override
            public void onLoadFailed() {
                Log.e("error", "loading " + name);
            }
        });
        return (iv);
    }

    public interface OnMeasuresComplete {
        void ready();
    }

    public void scrolToAngle(float angle) {
        // southOffset stays at -5 until the delayed measurement, so this guard keeps scrolling off
        // until then; a negative computed offset keeps it off too.
        if (southOffset >= 0 && scrollView != null && fullScrollWidth > 0) {
            // Maps 180 + angle onto one picWidth. With picWidth 2000, angle 0 gives 1000 px and
            // angle -180 gives 0, which is then added to the south offset.
            final float newPos = (180 + angle) * picWidth / 360f;
            final int fp = Math.round(southOffset + newPos);
            scrollView.scrollTo(fp, 0);
        }
    }

    /**
     * scroll offset that centres south; negative until the layout has been measured
     */
    private int southOffset = -5;


    public SlicePanoramaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // called first, because fragment was started
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // called second
        super.onResume();


    }

    @LayoutRes
    int LAYOUT = R.layout.ar_sliced_fragmet;

    HorizontalScrollView scrollView;
    LinearLayout ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(LAYOUT, container, false);

        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll);
        ll = (LinearLayout) rootView.findViewById(R.id.lin_continer);
        // The list is filled with nulls so that set(i, view) in the loader callback has a slot for
        // every slice.
        casheList = new ArrayList<>(SLICES_PER_IMAGE);
        for (int i = 0; i < SLICES_PER_IMAGE; i++) {
            casheList.add(null);
        }

        delayedWorker();

        return rootView;
    }

    private void delayedWorker() {
        ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the tiles are added on the first layout pass only; adding
                // them causes further passes that would otherwise fill the layout again.
                ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutAndPicHeight = ll.getHeight();
                fillImage(ll);
                float mBlockWidth = getImageBlockWidth(layoutAndPicHeight);
                float mlayoutWidth = mBlockWidth * TOT_BLOCKS;

                // These are estimates from the height; the delayed step below overwrites picWidth
                // with a measured value.
                picWidth = Math.round(mBlockWidth);// scroll in pixel di una sezione di foto
                fullScrollWidth = Math.round(mlayoutWidth);// scroll in pixel intera

                final View viewById = getActivity().getWindow().findViewById(android.R.id.content);
                final int wwSettete = viewById.getWidth();

                visibleAreaWidth = wwSettete;
                // After 2.5 s the filled layout is measured again. Its width divided by three
                // replaces picWidth, and the south offset is computed from it before the callback
                // is told.
                ll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final int zz = ll.getWidth();
                        picWidth = zz / 3;
                        southOffset = centerInsouth(zz / 3);

                        try {
                            // Any exception, including one from a missing callback, is swallowed.
                            callbacK.ready();
                        } catch (Exception e) {
                        }

                    }
                }, 2500);
            }
        });
    }


    int centerInsouth() {
        final float southRatio = 0.7494711f;
        final float scaled = picWidth * southRatio;

        final float visibleAreaWidth_half = visibleAreaWidth / 2.0f;
        final float shifted = picWidth * southRatio - visibleAreaWidth_half;
        return picWidth;
    }

    /**
     * Returns half a block plus 0.7494711 of a block, minus half the visible width. With picwidth
     * 2000 and a visible width of 1080: 1000 + 1498.94 - 540 = 1958.94, rounded to 1959. picwidth
     * / 2 is integer division, so an odd width drops half a pixel.
     */
    int centerInsouth(int picwidth) {
        final float visibleAreaWidth_half = visibleAreaWidth / 2.0f;
        final float southRatio = 0.7494711f;

        final float centerInsouth = picwidth / 2 + picwidth * southRatio - visibleAreaWidth_half;// scroll so that the center of the view centered to south is in the center of the central view
        return Math.round(centerInsouth);
    }
}
