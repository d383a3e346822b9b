/*
 * Stacks three full-size layers inside a square frame: an empty background, a first raster image,
 * and a second raster image drawn on top. Only the middle layer is turned by setBearing, so the
 * top raster stays fixed while the one beneath rotates against the bearing.
 */
package eu.jalvirix.hiengage.vfd.views.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import eu.jalvirix.hiengage.vfd.R;

/*****************
 * Show radar view for position
 */
public class RadarPOIView extends FrameLayout {
    private float roration = 0;
    Context cntx;
    private int side;
    FrameLayout fl;

    public RadarPOIView(Context context) {
        super(context);
        init(context);
    }

    public RadarPOIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarPOIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by every constructor; children are added in drawing order, so the last one added is
     * painted over the others.
     */
    void init(Context context) {
        cntx = context;
        FrameLayout bg = new FrameLayout(cntx);
        bg.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        addView(bg);


        fl = new FrameLayout(cntx);
        fl.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        fl.setBackgroundResource(R.drawable.radar_raster1);


        addView(fl);

        FrameLayout fk = new FrameLayout(cntx);
        fk.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        fk.setBackgroundResource(R.drawable.radar_raster2);

        addView(fk);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Constrain to square
        int x = View.MeasureSpec.getSize(widthMeasureSpec);
        int y = View.MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller offered size as the square side, so 400 by 300 becomes 300 by 300, and
        // both specs go on as EXACTLY so every child fills that square.
        side = x;
        if (y < x)
            side = y;


        super.onMeasure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
    }



    /**Call if bearing changes, rotates the radar**/
    public void setBearing(float bearing) {
        roration = bearing;
        // Negated so the layer turns opposite to the heading: a bearing of 90 rotates it 90
        // degrees counterclockwise.
        fl.setRotation(-bearing);
    }

}
