/*
 * Picasso transformation that blurs each bitmap through ImageUtils.bluredImage, using the radius
 * given at construction.
 */
package eu.jalvirix.hiengage.vfd.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import com.squareup.picasso.Transformation;

public class BlurTransform implements Transformation {
	RenderScript rs;

	public BlurTransform(Context context, int radius) {
		rs = RenderScript.create(context);
		this.radius = radius;
		cntx = context;
	}

	Context cntx;
	/**
	 * The initializer sets 7, but the constructor runs afterwards and replaces it, so every
	 * instance holds the radius passed in.
	 */
	int radius = 7;

	@Override
	public Bitmap transform(Bitmap bitmap) {
		try {
			bitmap = ImageUtils.bluredImage(cntx, bitmap, radius);
		} catch (Exception e) {
			// on failure the original bitmap is returned
		}
		return bitmap;
	}

	@Override
	public String key() {
		// The key includes the radius.
		return "blur" + radius;
	}
}
