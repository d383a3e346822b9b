/*
 * Draws a row of four tab icons and keeps one of them selected: the selected icon has its filter
 * cleared and the others get a grey multiply tint. Each icon maps to an integer key in btns. A
 * click or select(int) calls selectJustMe, which restyles the icons and posts the key through a
 * Handler to the registered OnTabSelectedListener. In expo mode the info tab is greyed out and
 * selecting it does nothing.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.vfd.R;

import java.util.HashMap;

public class LocationTabs extends LinearLayout{


    int icon_color = R.color.location;
    int icon_color_deselected =  R.color.dark_grey;
    PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
    private boolean isExpo = false;


    LinearLayout rootView;
    private static final int LAYOUT = R.layout.location_tab_bar;

    private Context cntx;

    private ImageView event,read,info,experience;

    /**
     * Maps each icon to the key passed to the listener; experience uses 99 rather than 3.
     */
    HashMap<ImageView, Integer> btns;

    Handler hand;



    private OnTabSelectedListener cb;

    public LocationTabs(Context context) {
        super(context);
        init();
    }

    public LocationTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){

        cntx = getContext();
        // Inflating with this view as the root attaches the tab bar layout under it and returns
        // this LocationTabs itself.
        rootView = (LinearLayout) inflate(cntx, LAYOUT,this);

        hand =  new Handler();

        config();

        if (!isInEditMode()) {
            // The first tab starts out selected. Its callback is posted, so a listener set right
            // after construction, before the Handler runs the post, still receives key 0.
            selectJustMe(event);
        }



    }

    void config(){
        if (!isInEditMode()) {




            btns = new HashMap<>(4);

            event = (ImageView) rootView.findViewById(R.id.location_tabs_event);
            read = (ImageView) rootView.findViewById(R.id.location_tabs_read);
            info = (ImageView) rootView.findViewById(R.id.location_tabs_info);
            experience = (ImageView) rootView.findViewById(R.id.location_tabs_experience);

            btns.put(event,0);
            btns.put(read,1);
            btns.put(info,2);
            btns.put(experience,99);

            for(final ImageView v : btns.keySet()){


                // Every icon starts with the location tint; selectJustMe then greys each
                // unselected icon and clears the filter on the selected one.
                v.setColorFilter(getResources().getColor(icon_color),mode);

                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectJustMe((ImageView) v);

                    }
                });

            }
        }

    }


    /**
     * Drops listeners and references. The view must not be selected or clicked afterwards, because
     * btns is null.
     */
    public void release(){

        for(final ImageView v : btns.keySet()){
            v.setOnClickListener(null);
        }
        cb=null;
        btns.clear();
        btns=null;
        event = null;
        read = null;
        info = null;
        experience = null;
        hand = null;
        cntx = null;
        rootView = null;

    }

   public void select(int key){

       if(key == 0)selectJustMe(event);
       if(key == 1)selectJustMe(read);
       if(key == 2)selectJustMe(info);
       // Keys 5 and 6 also select the experience icon; any key not listed here changes nothing.
       if(key == 99||key==5||key==6)selectJustMe(experience);
   }

    void selectJustMe(final ImageView selected){

        selectJustMe(selected,false);


    }

    /**
     * With skipPress set, the icons are restyled without notifying the listener; the one-argument
     * overload always notifies.
     */
    void selectJustMe(final ImageView selected,boolean skipPress){

        // In expo mode a request for the info tab (key 2) is ignored entirely, and the previous
        // selection and its styling stay as they were.
        if(isExpo && btns.get(selected)==2){
            // we don't want it selected
        }else{

            for(final ImageView v : btns.keySet()){

                if(v.equals(selected)){

                }else{
                    v.setSelected(false);
                    v.setColorFilter(getResources().getColor(icon_color_deselected),mode);
                }
            }
            selected.setSelected(true);
            selected.setColorFilter(null);

            if(!skipPress){

                // The callback runs later on the Handler's thread and reads cb at that moment.
                // Exceptions thrown by the listener are printed and do not propagate into the
                // click.
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(cb!=null){
                                cb.onTabSelected(btns.get(selected));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            }


        }



    }

    /**
     * Passing true desaturates the info icon and fades it to 30% opacity; passing false only
     * clears the flag.
     */
    public void isExpo(boolean isExpo){

        this.isExpo = isExpo;
        if(isExpo){

            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            info.setColorFilter(filter);
            info.setAlpha(0.3f);
        }

    }


    public void setOnTabSelectedListener(OnTabSelectedListener listener){
        cb = listener;
    }

    public interface  OnTabSelectedListener{

        void onTabSelected(final int position);
    }

}
