/*
 * Plays the video whose URI arrives as the launching intent's data. start puts the URI in the
 * intent, and onCreate hands it to the VideoView, attaches a MediaController and begins playback
 * at once.
 */
package eu.jalvirix.hiengage.vfd.sandbox.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import eu.jalvirix.hiengage.vfd.R;

/**
 * Full-screen player of a (remote) video, with the platform's MediaController.
 */
public class VideoViewActivity extends Activity {

    public static void start(Context cntx, Uri videoUri) {
        Intent i = new Intent(cntx, VideoViewActivity.class);
        i.setData(videoUri);
        cntx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring places the controller's bar over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(getIntent().getData());
        videoView.requestFocus();
        videoView.start();
    }
}
