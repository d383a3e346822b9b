/*
 * Records microphone audio as AAC in an MPEG-4 file. The toggle's listener drives everything:
 * checking it runs startRecording, and unchecking it runs stopRecording. recorder is non-null only
 * while a recording runs, and recordedFile is set alongside it. A successful stop saves the path
 * in the database, has the media scanner index the file, posts an audio count event and closes the
 * activity.
 */
package eu.jalvirix.hiengage.vfd.sandbox.audio;

import android.app.Activity;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventTravelNoteUpdateCount;
import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;

import java.io.File;

/**
 * Travel-note audio: the toggle starts recording into Podcasts/Duomo/AUD_*.m4a and stops it; the
 * stopped file is recorded as an audio note and the screen closes (as VideoActivity5 does).
 */
public class AudioRecordTest extends Activity {

    private MediaRecorder recorder;
    private File recordedFile;
    private ToggleButton recButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record_test);
        recButton = (ToggleButton) findViewById(R.id.audio_record_toggle);
        recButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen while recording unchecks the toggle. That fires the listener, so the
        // recording is stopped and saved through stopRecording.
        if (recorder != null) {
            recButton.setChecked(false);
        }
        super.onPause();
    }

    /**
     * MediaRecorder needs this order: the source, then the format, then the encoder and output
     * file, then prepare and start.
     */
    private void startRecording() {
        try {
            recordedFile = MultimediaFilesHelper.generateFullMediaFilePath(MultimediaFilesHelper.MediaFileType.AUDIO, ".m4a");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordedFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // Unchecking here calls stopRecording, which returns at once because recorder is null
            // at this point.
            recButton.setChecked(false);
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid data was captured, for example when it
            // is stopped right after starting. The partial file is then deleted and nothing is
            // saved.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            recordedFile.delete();
            recordedFile = null;
            return;
        }
        recorder.release();
        recorder = null;

        new MultimediaFilesHelper(getApplication()).saveFilePathInDb(recordedFile.getAbsolutePath(), MultimediaFilesHelper.MediaFileType.AUDIO);
        MediaScannerConnection.scanFile(this, new String[]{recordedFile.getPath()}, null, null);
        recordedFile = null;

        EventBus.getDefault().post(new EventTravelNoteUpdateCount(EventTravelNoteUpdateCount.Type.AUDIO));
        finish();
    }
}
