/*
 * Loads an image with Picasso into a view, resized to exact pixels and center-cropped.
 */
package eu.jalvirix.hiengage.vfd.utils.images;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import junit.framework.Assert;

public class MyArImageLoader {
	//Image loader only fr AR use cases
	public static void loadARImage(Context cntx, String imagePath,
	                               ImageView image, int w, int h) {
		// A zero or negative size fails here with AssertionFailedError before any request is made.
		Assert.assertTrue(w > 0 && h > 0);
		Picasso.with(cntx).load(imagePath).resize(w, h)
				.centerCrop().into(image);
	}
}
