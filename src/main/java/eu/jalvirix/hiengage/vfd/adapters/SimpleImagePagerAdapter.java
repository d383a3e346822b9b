/*
 * Shows a fixed list of image paths as pages of center-cropped ImageViews loaded through
 * MyImageLoader. Each ImageView doubles as the page key that destroyItem removes and
 * isViewFromObject matches by identity.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SimpleImagePagerAdapter extends PagerAdapter {
	ArrayList<String> imgsPath;
	Context cntx;
	
	public SimpleImagePagerAdapter(Context cntx, String[] imageArray) {
		super();
		// The paths are copied into a new ArrayList, so later writes to the array do not change
		// the pages.
		this.imgsPath = new ArrayList<String>(Arrays.asList(imageArray));
		this.cntx = cntx;
	}
	public SimpleImagePagerAdapter(Context cntx, Collection<String> imageArray) {
		super();
		this.imgsPath = new ArrayList<String>(imageArray);
		this.cntx = cntx;		
	}
	 @Override
     public Object instantiateItem(ViewGroup container, int position) {
		 ImageView iw = new ImageView(cntx);
		 iw.setScaleType(ImageView.ScaleType.CENTER_CROP);		 
		 String path = imgsPath.get(position);
		 container.addView(iw);
		 if (path != null && path.length() > 8/*"file:///".length()*/) {
			 MyImageLoader.loadImage(container.getContext(), path, iw);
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
