/*
 * Supplies the login screen's background pages. Each page is inflated from a layout and gets a
 * caption, plus an image loaded through MyImageLoader. Both captions and image paths come from
 * string-array resources read in the constructor.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

public class LoginBackgroudPager extends PagerAdapter {

    Context cntx;
    LayoutInflater inflater;
    String[] images;
    String[] astrings;

    int min = 20;
    float max = 300f;
    public LoginBackgroudPager(Context context) {
        cntx = context;
        inflater = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        images = context.getResources().getStringArray(R.array.login_pager_images);
        astrings = context.getResources().getStringArray(R.array.login_pager_caption);
    }

    @Override
    public int getCount() {
        // The page count follows the captions, and images wrap around by modulo. With 5 captions
        // and 3 images, page 4 uses image 1; an empty images array would throw on the division.
        return astrings.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison matches a page
        // to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.login_backgroud_pager_page, container, false);
        container.addView(v);

        ImageView iv = (ImageView)v.findViewById(R.id.login_background_pager_page_image);
        TextView tv = (TextView)v.findViewById(R.id.login_background_pager_page_text);

        tv.setText(getText(position));

        String imgPath = getImagePath(position);

        // A null or empty image entry leaves the page's ImageView as the layout defines it.
        if(imgPath!=null && imgPath.length()>0 ){
            MyImageLoader.loadImage(cntx, imgPath, iv);
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    String getImagePath(int pos){
        return  images[pos%images.length];
    }
    String  getText(int pos){
        return astrings[pos%astrings.length];
    }
}
