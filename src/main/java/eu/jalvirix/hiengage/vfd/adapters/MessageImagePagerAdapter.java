/*
 * Pages through a message's image files, one centre-cropped ImageView per page, using the path
 * list read from the message in the constructor.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;

public class MessageImagePagerAdapter extends PagerAdapter {

    ArrayList<String> imgsPath;

    public MessageImagePagerAdapter(Context cntx, HiEngageMessage msg) {
        imgsPath = msg.getFile_image();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iw = new ImageView(container.getContext());
        iw.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String path = "file://"+imgsPath.get(position);
        container.addView(iw);

        if( path!=null && path.length()>8){
            MyImageLoader.loadImage(container.getContext(), path,iw);
        }

        return iw;
    }

    /**
     * The container is cast to ViewPager, so this adapter works only inside one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return imgsPath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
