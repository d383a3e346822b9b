/*
 * Plays the audio files of one message, one file per page of a ViewPager, with a media controller
 * that stays on screen. onCreateView builds the player and controller first, then the adapter and
 * page listener, and then attaches the indicator; the listener needs the player to exist.
 * Selecting a page loads that page's audio file into the single shared ControlledMediaPlayer, and
 * the prepared callback shows the controller through the Handler. Each page shows the message
 * title over a blurred image picked by page number. onDestroyView cancels pending posts and
 * releases the player and the controller.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.cript.Xor;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

import java.io.IOException;
import java.util.List;

public class AudioFilesPlayerFragment extends Fragment {
    private static final String TAG = "AudioFilesPlayerFragment";
    @LayoutRes
    private static final int LAYOUT = R.layout.location_poi_extra_content_activity;
    private static final String ARG_MSG_ID = "ARG_0";
    private CirclePageIndicator indicator;
    private String msgId;
    private ViewPager pager;
    /**
     * Hiding is disabled in this subclass, so the controller stays up until hide_realy is called.
     */
    private HackyMediaController mMediaController;
    private ControlledMediaPlayer mMediaPlayer;
    /**
     * Created in onCreateView, so its posts run on that thread.
     */
    private Handler mHandler;

    public static AudioFilesPlayerFragment newInstance(String msg_id) {
        AudioFilesPlayerFragment fragment = new AudioFilesPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG_ID, msg_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT, container, false);

        msgId = getArguments().getString(ARG_MSG_ID);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.pageIndicator);

        mHandler = new Handler();

        initialConfigAudioPlayer(rootView);

        // The page listener is set on the indicator before the indicator is attached to the pager.
        createTheDetailPager(getActivity(), msgId);

        indicator.setViewPager(pager);
        // On a new pager, setCurrentItem(0) reports no page change, so this call drives the
        // selection of the first page by hand. That lets the first file load without a swipe.
        indicator.onPageSelected(0);

        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.MAX_VALUE as the timeout keeps the controller shown with no time limit.
                if (mMediaController != null)
                    mMediaController.show(Integer.MAX_VALUE);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs here rather than in onDestroy, so playback stops as soon as the view goes away.
        gracefullShutdown();
    }

    void gracefullShutdown() {
        if (mHandler != null) {
            // Drops any pending prepared callback, so that it cannot touch the controller after it
            // is released.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMediaController != null) {
            // hide() is a no-op in HackyMediaController, so hide_realy does the actual hiding.
            mMediaController.hide();
            mMediaController.hide_realy();
        }

        if (mMediaPlayer != null) {
            try {
                // reset before release returns the player to its idle state first; any exception
                // is only printed, and the field is then left set.
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mMediaController != null)
            mMediaController = null;
    }

    void initialConfigAudioPlayer(View container) {
        mMediaPlayer = new ControlledMediaPlayer();
        //.. create Media controller
        mMediaController = new HackyMediaController(getActivity());
        mMediaController.setMediaPlayer(mMediaPlayer);
        // The controller pins itself to the fragment's root view.
        mMediaController.setAnchorView(container);
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        // The stream type is set here, before any data source is given to the player. Together
        // with speakerphone off, this sends the sound to the voice-call stream instead of the
        // media stream.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
    }

    void audioPlayerLoadFile(String audioFile) throws IOException {
        // reset lets a new data source be set whatever state the previous file left the player in.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(audioFile);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            try {
                /* here we put a try for decoding if audioFile is not playable  */
                Xor.decript(audioFile);

                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(audioFile);
                mMediaPlayer.prepare();

            } catch (Exception e1) {
                // If the retry also fails, no listeners are added and the controller is not shown
                // for this file.
                e.printStackTrace();
                android.util.Log.e("AudioFilesPlayer", " can't open decoded audio, shit happens ");
                return;
            }
        }

        //.. add listeners
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                android.util.Log.e("PlayAudioDemo", "error in mediaplayer");
                // Returning false marks the error as not handled by this listener.
                return false;
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The controller is a view, so it is updated through the handler rather than
                // directly from the callback.
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            if (mMediaController != null) {
                                mMediaController.invalidate();
                                mMediaController.show(Integer.MAX_VALUE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


    /**
     * Any failure here, such as the message failing to load, is only printed, and the pager is
     * left without an adapter.
     */
    private void createTheDetailPager(Context cntx, String msgId) {
        try {
            HiEngageMessage msg = DbMesgHandler.getInstance(cntx).getMessageByID(msgId);
            AudioPagerAdapter audioPagerAdapter = new AudioPagerAdapter(cntx, msg);
            pager.setAdapter(audioPagerAdapter);
            // The listener gets the same audio list that sets the adapter's page count, so page
            // position n plays audio file n.
            this.indicator.setOnPageChangeListener(new AudioGuideChangeListener(msg.getFile_audio()));

            pager.setCurrentItem(0);

            GaSingleton.getInstance(getActivity()).sendScreenView("Contenuti Extra (Audio)",msg.getTitle());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one page per audio file of the message. Each page shows the title and a blurred
     * background image.
     */
    public class AudioPagerAdapter extends PagerAdapter {

        private List<String> audioFiles;
        private List<String> images;
        private HiEngageMessage msg;
        Context cntx;

        public AudioPagerAdapter(Context cntx, HiEngageMessage msg) {
            super();
            audioFiles = msg.getFile_audio();
            images = msg.getFile_image();
            this.msg = msg;
            this.cntx = cntx;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object returned by instantiateItem, so it can be
            // removed directly.
            container.removeView((View) object);


        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final LayoutInflater inflater = LayoutInflater.from(cntx);
            View v = inflater.inflate(R.layout.location_poi_extra_audio_page, container, false);
            TextView title = (TextView) v.findViewById(R.id.title);
            final ImageView bgimage = (ImageView) v.findViewById(R.id.bgimage);
            title.setText(msg.getTitle());
            // Images repeat by page number. With 5 audio files and 2 images, pages 0 to 4 use
            // images 0,1,0,1,0. An empty image list leaves the page without a background image.
            final String thisImg = images.isEmpty() ? null : images.get(position % images.size());
            if (thisImg != null) {

                MyImageLoader.loadBluredImage(cntx, "file://" + thisImg, 7, bgimage,// 7 is blur intensity
                      new MyImageLoader.IOnImageReady() {
                          @Override
                          public void onImageReady(Bitmap bitmap) {
                          }

                          @Override
                          public void onLoadFailed() {
                              // the image may be encoded: decode it and retry
                              try {
                                  // The load failed, so Xor.decript is called on the image file
                                  // with a fixed key string and the image is loaded once more.
                                  Xor.decript(thisImg, "#Fc2Ed7");
                                  MyImageLoader.loadBluredImage(cntx, "file://" + thisImg, 7, bgimage,// 7 is blur intensity
                                        new MyImageLoader.IOnImageReady() {
                                            @Override
                                            public void onImageReady(Bitmap bitmap) {
                                            }

                                            @Override
                                            public void onLoadFailed() {
                                                // Second failure: the page falls back to a plain
                                                // black background.
                                                bgimage.setBackgroundColor(Color.BLACK);
                                            }
                                        });

                              } catch (IOException e) {
                                  e.printStackTrace();
                                  bgimage.setBackgroundColor(Color.BLACK);
                              }
                          }
                      });
            }
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            // The page count follows the audio files only. Zero audio files gives an empty pager.
            return audioFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view as its own key.
            return view == object;
        }
    }


    private class AudioGuideChangeListener implements ViewPager.OnPageChangeListener {
        List<String> audioFiles;

        public AudioGuideChangeListener(List<String> _audioFiles) {
            audioFiles = _audioFiles;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // A position past the end of the list would throw IndexOutOfBoundsException, which
                // the IOException catch does not handle. Null entries are skipped, leaving the
                // previous file loaded.
                String fname = audioFiles.get(position);
                if (fname != null) {
                    audioPlayerLoadFile(fname);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    public static class HackyMediaController extends MediaController {

        public HackyMediaController(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back finishes the host, so the context must be an Activity. Every key event is
            // consumed, because true is always returned.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                ((Activity) getContext()).finish();
            }
            return true;
        }

        @Override
        public void hide() {
        }

        public void hide_realy() {
            super.hide();
        }

    }

    /**
     * MediaPlayer already supplies start, pause, seekTo, isPlaying, getDuration,
     * getCurrentPosition and getAudioSessionId, which covers the rest of MediaPlayerControl. That
     * lets this instance be passed straight to the controller.
     */
    public static class ControlledMediaPlayer extends MediaPlayer implements MediaController.MediaPlayerControl {

        @Override
        public int getBufferPercentage() {
            // Always reports a full buffer, so the controller draws no buffering progress.
            return 100;
        }

        @Override
        public boolean canPause() {
            // Always true, so the controller enables its pause and seek buttons.
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }
    }
}
