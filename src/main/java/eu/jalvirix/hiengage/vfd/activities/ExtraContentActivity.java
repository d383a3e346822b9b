/*
 * Shows one message's extra content full screen on a black background. open() packs a message id
 * and a Type name into the intent extras and starts the activity. onCreate builds its own root
 * FrameLayout, reads those extras back and puts a fragment chosen by type into the root: the
 * nested ImagePagerFragment for IMAGE, AudioFilesPlayerFragment for AUDIO, and nothing for VIDEO.
 * With AUDIO showing, a change to landscape requests portrait again.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.MessageImagePagerAdapterCript;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.extra.AudioFilesPlayerFragment;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

public class ExtraContentActivity extends ActionBarActivity {

    /**
     * Fixed id given to the FrameLayout built in code, since there is no XML layout; the fragment
     * transaction targets the root through this id.
     */
    @IdRes
    private static final int ROOT_ID = 5;

    public static String ARG_MSG_ID = "msg_id";
    public static String ARG_MSG_TYPE = "type";

    private String msg_id;
    private Type type;

    /**
     * Starts nothing when msg_id is null. type must not be null, because type.name() is called on
     * it. NEW_TASK lets a non-activity context start it, and SINGLE_TOP keeps an instance already
     * on top from being stacked again.
     */
    public static void open(@NonNull Context cntx, @NonNull String msg_id, Type type){
        if(msg_id != null) {
            Bundle b = new Bundle();
            b.putString(ARG_MSG_ID, msg_id);
            b.putString(ARG_MSG_TYPE, type.name());
            Intent i = new Intent(cntx, ExtraContentActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtras(b);
            cntx.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout fl = new FrameLayout(this);
        fl.setId(ROOT_ID);
        fl.setBackgroundColor(Color.BLACK);
        setContentView(fl);

        Bundle b = getIntent().getExtras();

        msg_id = b.getString(ARG_MSG_ID, null);
        // valueOf throws if the extra is missing or isn't an exact constant name; open() writes it
        // with type.name(), so the round trip matches.
        type = Type.valueOf(  b.getString(ARG_MSG_TYPE) ) ;

        FragmentManager fm = getSupportFragmentManager();

        Fragment f = null;

        switch (type){
            case IMAGE:{ f = ImagePagerFragment.newInstance(msg_id);} break;
            case AUDIO:{ f = AudioFilesPlayerFragment.newInstance(msg_id);} break;
            case VIDEO:{
            } break;
        }

        // VIDEO has no fragment, so the activity only shows its black frame.
        if (f != null) fm.beginTransaction().replace(ROOT_ID, f).commit();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only AUDIO is locked: when this callback reports landscape, portrait is requested, while
        // IMAGE and VIDEO may rotate freely.
        if(type.equals( Type.AUDIO ) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pages through the images of one message in a ViewPager, looking the message up by the id
     * passed to newInstance.
     */
    public static class ImagePagerFragment extends Fragment{

        /**
         * This key shadows the activity's ARG_MSG_ID inside the nested class, so the fragment
         * arguments use "ARG_0" rather than "msg_id".
         */
        private static final String ARG_MSG_ID = "ARG_0";
        private static final String TAG = "ImagePagerFragment";
        private @LayoutRes
        static final int LAYOUT = R.layout.location_poi_extra_content_activity;

        private String msgId;

        CirclePageIndicator indicator;
        ViewPager pager;

        public static ImagePagerFragment newInstance(String msg_id){
            ImagePagerFragment fragment = new ImagePagerFragment();
            Bundle args =  new Bundle();
            args.putString(ARG_MSG_ID, msg_id);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = null;
            rootView = inflater.inflate(LAYOUT, container, false);
            // The id is read again from the arguments set in newInstance each time the view is
            // created, so it is restored after the fragment is recreated.
            msgId = getArguments().getString(ARG_MSG_ID);
            init(rootView);
            return rootView;
        }

        /**
         * Looks up the message, sets the pager adapter and sends an analytics screen view with the
         * message title. Any exception from these steps is only printed, and the view is left as
         * far as the steps had got before the failure.
         */
        void init(View rootView){

            pager = (ViewPager) rootView.findViewById(R.id.pager);
            indicator = (CirclePageIndicator) rootView.findViewById(R.id.pageIndicator);

            try {
                HiEngageMessage msg = DbMesgHandler.getInstance(getActivity()).getMessageByID(msgId);
                pager.setAdapter(new MessageImagePagerAdapterCript(  getActivity(), msg  ));
                GaSingleton.getInstance(getActivity()).sendScreenView("Contenuti Extra (Foto)", msg.getTitle());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Constants travel through the intent as strings and are turned back with valueOf, so a name
     * must match exactly.
     */
    public enum Type{ IMAGE, AUDIO, VIDEO;}

}
