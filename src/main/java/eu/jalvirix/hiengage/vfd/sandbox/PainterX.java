package eu.jalvirix.hiengage.vfd.sandbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

public class PainterX {

    /**
     * Draws the drawable into a new bitmap of its own size and writes text on it, white, centred
     * on the pin head (the upper part), e.g. "3" or "3.2" on a map pin.
     */
    public static Bitmap drawTextToBitmap(Context cntx, @DrawableRes int resId, String text) {
        Drawable drawable = ContextCompat.getDrawable(cntx, resId);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(w / 3f);
        // baseline so that the text's vertical centre sits at 40% of the height
        float baseline = h * 0.4f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, w / 2f, baseline, paint);
        return bitmap;
    }
}
