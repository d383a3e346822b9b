/*
 * Shows a horizontal strip of panorama tiles from the app assets in a RecyclerView and scrolls it
 * to match a compass angle. After the first global layout, the tile size is derived from the
 * content area's height and reported through the OnMeasuresComplete callback. Only then is the
 * adapter attached. Until that point tileSize is null, so scrolToAngle must wait for the ready
 * call. The adapter repeats the sixteen tile images N_REPLICAS times, and scrolling turns degrees
 * into a tile index plus a pixel offset for the shared CachedLinearLayoutManager.
 */
package eu.jalvirix.hiengage.vfd.ar.panorama;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyArImageLoader;

/**
 * provides a panoramic view in compass disposition where the user turns it's head to look at each degree
 */
public class NewSlicePanoramaFragment extends Fragment {
private static final String FLDER_ASSETS = "panorama-tiles";

    /**
     * Height divided by this gives a tile's width, so tiles are taller than wide; a 1547 px height
     * yields 1000 px wide tiles.
     */
    public static float TILE_PROPORTION = 1.5473888f;
    public static int SLICES_PER_IMAGE = 16;
    public static int N_REPLICAS = 2;
    CachedLinearLayoutManager cachedLinearLayoutManager;
    OnMeasuresComplete callbacK;
    Point tileSize;

    public void setOnMeasuresComplete(OnMeasuresComplete _callbacK) {
        this.callbacK = _callbacK;
    }

    private int southOffset = -5;

    public NewSlicePanoramaFragment() {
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
        super.onResume();
    }

    @LayoutRes
    int LAYOUT = R.layout.ar_recycler_sliced_fragmet;
    @IdRes
    int ID_RECYCLER = R.id.ar_recycler;
    private RecyclerView recycler;
    private Point visibleDimen;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LAYOUT, container, false);
        recycler = (RecyclerView) rootView.findViewById(R.id.ar_recycler);
        cachedLinearLayoutManager = new CachedLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(cachedLinearLayoutManager);
        recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the measurement and adapter setup run only once, on
                // the first layout pass.
                recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final View visibleArea = getActivity().getWindow().findViewById(android.R.id.content);
                visibleDimen = new Point(visibleArea.getWidth(), visibleArea.getHeight());
                // Width is rounded from height over TILE_PROPORTION, and the tile height equals
                // the full content height.
                tileSize = new Point(Math.round(visibleArea.getHeight() / TILE_PROPORTION), visibleDimen.y);
                // A missing or failing callback is caught and printed, so the adapter below is
                // still attached.
                try {
                    callbacK.ready(tileSize, SLICES_PER_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recycler.setHasFixedSize(true);
                recycler.setAdapter(new ReAdapter());
            }
        });
        return rootView;
    }

    /**
     * Adds a fixed 59 degree shift, wraps into 0..360 and scales by the strip's pixels per degree.
     * With 1000 px tiles, 16000 px span 360 degrees, so angle 0 becomes 59 degrees and round(59 *
     * 44.44) = 2622 px.
     */
    public void scrolToAngle(float angle) {
        float northOffset = 59;
        int totImageWidth = tileSize.x * SLICES_PER_IMAGE;
        float pixelPerDeg = totImageWidth / 360f;
        float magicConstant = 1.0f;
        // Adding 360 before the modulo keeps the result non-negative for angles down to -419,
        // since Java's % keeps the sign of the dividend.
        int pixels = Math.round(((angle + northOffset + 360f) % 360f) * pixelPerDeg * magicConstant);
        scrolTo(recycler, pixels);
    }

    /**
     * Turns a pixel position into the item whose left edge puts that pixel at the screen's left.
     * For 2622 with 1000 px tiles, pos 2 and remainder 622 give item 3 placed 378 px from the
     * left. Does nothing if the recycler is null.
     */
    public void scrolTo(RecyclerView recycler, int xposition) {
        if (recycler != null) {
            int pos = xposition / tileSize.x;
            int resto = xposition % tileSize.x;
            int nextPosition = pos + 1;
            int offset = tileSize.x - resto;
            cachedLinearLayoutManager.scrollToPositionWithOffset(nextPosition, offset);
        }
    }

    private class CachedLinearLayoutManager extends LinearLayoutManager {
        public CachedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CachedLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Asks the manager to lay out 3 extra pixels beyond the visible area.
         */
        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            return 3;
        }
    }

    private class ReAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ImageView iv = new ImageView(parent.getContext());
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tileSize.x, tileSize.y);
            iv.setLayoutParams(layoutParams);
            iv.setBackgroundColor(Color.BLACK);
            return new MyHolder(iv);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, int i) {
            // Item positions cycle through the tile files, so positions 0 and 16 both show
            // tiles0.jpg.
            final int ii = i % SLICES_PER_IMAGE;
            final String name = FLDER_ASSETS + "/tiles" + ii + ".jpg";
            MyArImageLoader.loadARImage(getActivity(), "file:///android_asset/" + name, holder.image, tileSize.x, tileSize.y);
        }

        @Override
        public int getItemCount() {
            // With 16 slices and 2 replicas this gives 32 items, two laps of the panorama.
            return N_REPLICAS * SLICES_PER_IMAGE;
        }
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public MyHolder(View v) {
            super(v);
            image = (ImageView) v;
        }

    }

    public interface OnMeasuresComplete {
        void ready(Point _size, int slices);
    }

}
