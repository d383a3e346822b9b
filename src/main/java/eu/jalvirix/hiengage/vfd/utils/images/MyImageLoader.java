/*
 * Static entry points over the shared Picasso instance, each choosing the sizing, cropping, fading
 * and caching for one kind of view. inti configures that singleton and must run before the first
 * Picasso.with call, because Picasso won't replace a singleton once one exists. Loaders that take
 * a callback report to IOnImageReady. Most of them swallow any exception the callback throws,
 * while the map-pin loaders let it propagate.
 */
package eu.jalvirix.hiengage.vfd.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

public class MyImageLoader {
	private static final boolean DEBUG = false;
	private static final String TAG = "MyImageLoader";
	private static int PICASSO = 1;
	private static int UIL = 2;

	public static void inti(Context cntx) {
		Picasso.Builder builder = new Picasso.Builder(cntx);
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
		builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
		builder.memoryCache(new LruCache(10));
		Picasso.setSingletonInstance(builder.build());
	}

	/**
	 * Any failure, including a null view, is ignored.
	 */
	public static void cancellRequest(ImageView image) {
		try {
			Picasso.with(image.getContext()).cancelRequest(image);
		} catch (Exception e) {
		}
	}

	public static void loadImage(Context cntx, String path, ImageView iv) {
		// fit waits until the view is measured and scales to its size; centerCrop fills the view
		// and trims the overflow.
		Picasso.with(cntx).load(path).fit().centerCrop().into(iv);
	}

	public static void loadImageDoNotCrop(Context cntx, String path,
			ImageView iv) {
		Picasso.with(cntx).load(path).fit().centerInside().into(iv);
	}

	public static void loadImage(Context cntx, String imagePath,
			ImageView image, int w, int h) {
		// Without centerCrop or centerInside the image is stretched to exactly w by h, so its
		// aspect ratio can change.
		Picasso.with(cntx).load(imagePath).resize(w, h).into(image);
	}

	public static void loadImage(Context cntx, String imagePath,
			ImageView imageview, IOnImageReady callbac) {
		// Defaults to no fit and no fade-in.
		loadImage(cntx, imagePath, imageview, false, false, callbac);
	}

	public static void loadImage(Context cntx, String imagePath,
			ImageView imageview, boolean fit, boolean fade,
			final IOnImageReady callbac) {
		RequestCreator rc = Picasso.with(cntx).load(imagePath);
		if (fit)
			rc.fit();
		if (!fade)
			rc.noFade();
		rc.into(imageview, new Callback() {

			@Override
			public void onSuccess() {
				try {
					// Picasso's Callback gives no bitmap, so onImageReady always receives null
					// here. A null callbac only causes a caught exception.
					callbac.onImageReady(null);
				} catch (Exception e) {
				}

			}

			@Override
			public void onError() {
				try {
					callbac.onLoadFailed();
				} catch (Exception e) {
				}

			}
		});

	}

	// uses Picasso
	public static void loadBluredImage(final Context cntx, String imagePath,
			final int radius, ImageView image, final IOnImageReady callbac) {

		// NO_CACHE and NO_STORE keep the blurred result out of Picasso's memory cache for both
		// reading and writing. The transform key stays "blur" whatever the radius.
		Picasso.with(cntx).load(imagePath)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.transform(new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bitmap = null;
						try {
							bitmap = ImageUtils.bluredImage(cntx, source,
									radius);
						} catch (Exception e) {
							// on failure the unblurred source is returned
							bitmap = source;
						}
						return bitmap;
					}

					@Override
					public String key() {
						return "blur";
					}
				}).into(image, new Callback() {

					@Override
					public void onSuccess() {
						try {
							callbac.onImageReady(null);
						} catch (Exception e) {
						}
					}

					@Override
					public void onError() {
						try {
							callbac.onLoadFailed();
						} catch (Exception e) {
						}

					}
				});
	}

	/**
	 * onImageReady gets a bitmap only from ZloadImage; every other loader here passes null.
	 */
	public static interface IOnImageReady {
		public void onImageReady(Bitmap bitmap);

		public void onLoadFailed();
	}

	@Deprecated
	public static void ZloadImage(Context cntx, String imagePath,
			final IOnImageReady callbac) {
		// Uses a Target instead of an ImageView, so the decoded bitmap itself reaches the
		// callback.
		Picasso.with(cntx).load(imagePath).into(new Target() {

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				try {
					callbac.onImageReady(bitmap);
				} catch (Exception e) {
				}

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				try {
					callbac.onLoadFailed();
				} catch (Exception e) {
				}

			}
		});

	}

	public static void loadImageForMapPin(Context cntx, String imagePath,
			final ImageView imagetrget, final IOnImageReady callbac) {
		// noPlaceholder keeps the view's current image during loading instead of clearing it. The
		// callback isn't wrapped in try, so its exceptions, or a null callbac, are not caught
		// here.
		Picasso.with(cntx).load(imagePath).resize(240, 240).noFade()
				.noPlaceholder().centerCrop()
				.into(imagetrget, new Callback() {

					@Override
					public void onSuccess() {
						callbac.onImageReady(null);
					}

					@Override
					public void onError() {
						callbac.onLoadFailed();

					}
				});

	}

	public static void loadImageForMapPinLegacy(Context cntx, String imagePath,
			final ImageView imagetrget, final IOnImageReady callbac) {
		// Same as loadImageForMapPin, but decoded at 800 by 800 pixels.
		Picasso.with(cntx).load(imagePath).resize(800, 800).noFade()
				.noPlaceholder().centerCrop()
				.into(imagetrget, new Callback() {

					@Override
					public void onSuccess() {
						callbac.onImageReady(null);
					}

					@Override
					public void onError() {
						callbac.onLoadFailed();

					}
				});

	}

	public static void loadThumb(final Context cntx, final String path,
			final ImageView iv, @DrawableRes final int placeholder) {
		// The placeholder resource shows until the cropped, fitted image arrives.
		Picasso.with(cntx).load(path).fit().centerCrop()
				.placeholder(placeholder).into(iv);

	}

}
