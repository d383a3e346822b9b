/*
 * Records one video clip from the back camera, registers it and closes the activity. A toggle
 * button drives the flow. Checking it calls startRecording, which hands the camera to a
 * MediaRecorder and starts writing a file. Unchecking it, or pausing the activity, calls
 * stopRecording, which finalizes the file, adds it to the media store and the app's own database,
 * starts a media scan, posts a count-update event and finishes. An orientation listener runs
 * between onResume and onPause and keeps prMediaRecorder_orientationHint current, so the clip's
 * rotation follows how the device is held when recording starts.
 */
package eu.jalvirix.hiengage.vfd.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventTravelNoteUpdateCount;
import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VideoActivity5 extends VideoActivity3 {
	private final static boolean DEBUG=false; 

	ToggleButton  recButton;
	private View rootView;

	@Override
	protected int getLayoutId(){return R.layout.camera_video_rec_layout;}
	@Override
	protected int getPreviewContainerInLayout(){return R.id.camera_preview_frame_container;}

	private CompoundButton.OnCheckedChangeListener checkedchangelistener
	= new CompoundButton.OnCheckedChangeListener() {
		// When startRecording fails it unchecks the button itself, which calls back here with
		// false; prRecordInProcess is still false at that point, so stopRecording is not entered.
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if (isChecked) { 
				System.out.println("start recording....");

				startRecording();
			} else {
				System.out.println("stop recording......");

				if (prRecordInProcess) stopRecording();
			}
		} 
	};

	MediaRecorder prMediaRecorder; 
	/**
	 * Rotation in degrees (0, 90, 180 or 270), written by myOnOrientationChanged and read only
	 * when startRecording configures the recorder, so turning the device during a recording does
	 * not change the clip.
	 */
	private int prMediaRecorder_orientationHint=0;
	CamcorderProfile camcorderProfile;
	boolean prRecordInProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = findViewById(R.id.camera_preview_root);
		recButton= (ToggleButton)findViewById(R.id.recordtogglebutton);
		recButton.setOnCheckedChangeListener(checkedchangelistener);
		// Runs after super.onCreate and the view lookups because pOnCreate reads mPreview's
		// surface holder, which must already exist.
		mPostCreate();
	}


	@Override
	protected void onResume() {
		super.onResume();
		registerOrientation();
	}

	@Override
	protected void onPause() {
		// A running recording is stopped before the activity leaves the foreground, and the
		// orientation listener is disabled; onResume enables it again.
		if (prRecordInProcess) stopRecording();
		mOrientationEventListener.disable();
		super.onPause();
	}

	void mPostCreate(){
		// The profile supplies output format, encoders, frame size and bit rates in one setProfile
		// call, and its fileFormat is also passed to generateFullMediaFilePath.
		camcorderProfile= CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		pOnCreate();
	}
	////////// basic recording code

	File prRecordedFile=null;
	Surface cameraPreviewSurece=null;

	void pOnCreate(){
		prRecordInProcess=false;
		cameraPreviewSurece=mPreview.mHolder.getSurface();
		// The recorder is created only here, and stopRecording releases it, so each activity
		// instance can finish at most one recording; a failed start only resets it, which leaves
		// it reusable.
		prMediaRecorder =new MediaRecorder();
	}

	private boolean startRecording(){
		///prepare the camera for recording
		mCamera.stopPreview();

		try {
			// unlock must come before setCamera so the recorder can take over the camera, just as
			// the preview is stopped above.
			mCamera.unlock();// unlock camera so the MediaRecorder can use it

			// setup camera parameters
			mPreview.mCameraParameters.setRotation(prMediaRecorder_orientationHint);
			final String CAMERA_PARAM_ORIENTATION = "cam_mode";
			mPreview.mCameraParameters.set(CAMERA_PARAM_ORIENTATION, 1);
			
			prMediaRecorder.setCamera(mCamera);

			// MediaRecorder needs the audio and video sources set before setProfile, and the
			// output file and preview display before prepare, so the order of these calls cannot
			// be rearranged.
			prMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER); 
			prMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			prMediaRecorder.setOrientationHint(prMediaRecorder_orientationHint);

			prMediaRecorder.setProfile(camcorderProfile);

			prRecordedFile=MultimediaFilesHelper.generateFullMediaFilePath(camcorderProfile.fileFormat);
			prMediaRecorder.setOutputFile(prRecordedFile.getPath());
			prMediaRecorder.setPreviewDisplay(cameraPreviewSurece);

			prMediaRecorder.prepare();
			prMediaRecorder.start();
			// Set only after start succeeds, so an exception leaves the flag false.
			prRecordInProcess=true;

		} catch (IOException ioe){ 
			ioe.printStackTrace(); 

			// On IOException the recorder is reset and the camera is reconnected and previewed
			// again, ignoring any further failure, so the user can try again.
			try{prMediaRecorder.reset(); mCamera.reconnect(); mCamera.startPreview();} catch(Exception exx){}
			recButton.setChecked(false);
			return false;
		}
		return true;
	}

	private void stopRecording(){
		try {
			// stop throws RuntimeException when no valid data was recorded, for example right
			// after start; the partial file is then deleted and the activity closes without
			// registering anything.
			prMediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			prMediaRecorder.reset();
			prMediaRecorder.release();
			prRecordInProcess=false;
			prRecordedFile.delete();
			prRecordedFile=null;
			finish();
			return;
		}
		prMediaRecorder.reset();
		prMediaRecorder.release();
		prRecordInProcess=false;

		// add media to the media store
		Date taken= new Date();
		// Capacity 10 matches the ten columns put below.
		ContentValues values = new ContentValues(10);
		values.put(MediaStore.Audio.Media.TITLE, prRecordedFile.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, prRecordedFile.getName());
		values.put(MediaStore.Video.Media.DATE_TAKEN, taken.getTime());
		values.put(MediaStore.Video.Media.DATE_ADDED, taken.getTime());
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, taken.getTime());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// The bucket id is the hashCode of the lowercased parent directory path and the bucket
		// name is the lowercased folder name, so the clip groups with other files in that folder.
		values.put(MediaStore.Video.Media.BUCKET_ID, prRecordedFile.getParentFile().toString().toLowerCase().hashCode());
		values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME,prRecordedFile.getParentFile().getName().toLowerCase());
		values.put(MediaStore.Video.Media.SIZE,  prRecordedFile.length());
		values.put(MediaStore.Video.Media.DATA,prRecordedFile.getAbsolutePath());
		
		ContentResolver resolver  = getApplicationContext().getContentResolver();
		resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		MultimediaFilesHelper mh = new MultimediaFilesHelper(getApplication());
		// The clip is recorded in three places: the system video table, the app's own database as
		// VIDEO, and a media scan of its path.
		mh.saveFilePathInDb(prRecordedFile.getAbsolutePath(), MultimediaFilesHelper.MediaFileType.VIDEO);
		
		// notify MediaScanner service that a new file is inserted
		MediaScannerConnection.scanFile(this, new String[] { prRecordedFile.getPath() }, null,
	               new MediaScannerConnection.OnScanCompletedListener() {
				        public void onScanCompleted(String path, Uri uri) {
				            Log.d("MediaScannerConnection", "completa scan");
				        }
	               });
	            
		//clean
		prRecordedFile=null;
		
		//update UI count string 
		EventBus.getDefault().post(new EventTravelNoteUpdateCount(EventTravelNoteUpdateCount.Type.VIDEO));
		// The count event is posted before finish so listeners refresh the video count.
		finish();
	}

	OrientationEventListener mOrientationEventListener=null;

	void registerOrientation(){
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(this,
					SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
				@Override
				public void onOrientationChanged(int orientation) {
 					// CAMERA_FACING_BACK is passed as the camera id argument.
 					myOnOrientationChanged(Camera.CameraInfo.CAMERA_FACING_BACK,orientation); 
				}
			};
		}
		mOrientationEventListener.enable();
	}

	/**
	 * Computes the recording rotation for the given camera and device orientation
	 * and stores it as the orientation hint for the recorder.
	 * @param cameraId Camera ID
	 * @param orientation Orientation in degrees
	 */
	public void myOnOrientationChanged(int cameraId,int orientation) {
		// Readings with no known orientation leave the previous hint in place.
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		// Rounds to the nearest multiple of 90: 100 gives 145/90*90 = 90, and 350 gives 395/90*90
		// = 360, which the modulo below brings back into range.
		orientation = (orientation + 45) / 90 * 90;
		int rotation = 0;
		if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera, device rotation subtracted: sensor orientation 270 with the device at
			// 90 gives (270-90+360)%360 = 180.
			rotation = (info.orientation - orientation + 360) % 360;
		} else {  // back-facing camera
			// Back camera, rotations added: sensor orientation 90 with the device at 360 gives
			// (90+360)%360 = 90.
			rotation = (info.orientation + orientation) % 360;
		} 
		Log.d("rotation", " "+rotation);
		prMediaRecorder_orientationHint=rotation;
	}
  
}
