/*
 * Pages through a message's image files, one fit-centered ImageView per page. Each page first
 * loads its file directly; if that load fails, it asks InAppHelper for purchase info, and when a
 * purchase is reported it runs Xor.decript on the file and loads it again. The ImageView is itself
 * the page key, which destroyItem removes and isViewFromObject matches by identity.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.cript.Xor;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.utils.images.ImageUtils;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.io.IOException;
import java.util.ArrayList;

public class MessageImagePagerAdapterCript extends PagerAdapter {
	ArrayList<String> imgsPath;
	Context cntx;
	
	public MessageImagePagerAdapterCript(Context cntx, HiEngageMessage msg) {
		super();
		// The list is kept as returned, and getCount calls size on it, so it must not be null.
		this.imgsPath = msg.getFile_image();
		this.cntx = cntx;		
	}
	 @Override
     public Object instantiateItem(final ViewGroup container, int position) {
		 final ImageView iw = new ImageView(container.getContext());
		 iw.setScaleType(ImageView.ScaleType.FIT_CENTER);		 
		 final String realImagePath = imgsPath.get(position);
		 String path = "file://" + realImagePath;
		 container.addView(iw);
		 // path always starts with the seven-character prefix, so this test rejects only an empty
		 // file path: "" gives length 7 and leaves the page blank.
		 if (path != null && path.length() >= 8/*"file:///".length()*/) {
			 // If the plain load fails the image is encrypted: decrypt it for purchasers and load again
			 ImageUtils.loadGalleyImage(cntx, path, iw, new MyImageLoader.IOnImageReady() {				
				@Override
				public void onLoadFailed() {					
					// A new helper is made for each failed load, and it is released first thing in
					// its callback.
					final InAppHelper inAppHelper = new InAppHelper(cntx);
					inAppHelper.getPurchaseInfo(new InAppHelper.OnInfoReady() {
						
						@Override
						public void onInfoReady(InAppHelper.Info info) {
							inAppHelper.release();
							if(info.purchased){
								try {
									Xor.decript(realImagePath, "#Fc2Ed7");
									// This reload passes no callback, so a second failure does not
									// start another decrypt attempt.
									ImageUtils.loadGalleyImage(cntx,"file://" + realImagePath, iw, null);	
								} catch (IOException e) {								
									// An IOException is only logged, and the page stays blank.
									e.printStackTrace();
								}
							}
							
						}
					});
				}
				
				@Override
				public void onImageReady(Bitmap bitmap) {					
				}
			});
			 
		 }
		
         return iw;
     }
     
     @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
         ((ViewPager)container).removeView((View)object);
     }
     
     @Override
     public int getCount() {
         return imgsPath.size();
     }
     @Override
     public boolean isViewFromObject(View view, Object object) {
         return view == object;
     }
}
