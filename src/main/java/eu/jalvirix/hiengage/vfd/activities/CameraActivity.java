/*
 * Portrait-locked camera screen that opens the default camera, shows a live preview and takes JPEG
 * photos. Each picture's rotation combines the sensor's mounting angle with the device orientation
 * last reported by an orientation listener. When the shutter fires, save and delete buttons slide
 * in and the shutter slides away. Either choice reverses those animations and restarts the
 * preview. The photo file is written as soon as the JPEG arrives; delete removes it, while save
 * posts a count-update event on EventBus.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.camera.CameraPreview;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventTravelNoteUpdateCount;
import eu.jalvirix.hiengage.vfd.utils.MultimediaFilesHelper;

import java.io.File;
import java.io.IOException;

public class CameraActivity extends Activity {

    private final static String TAG = "CameraActivity";
    private Camera camera = null;
    private boolean previewVisible = false;
    float centerScreenX = -1;

    FrameLayout fl;
    Button shuter;
    Camera mCamera;
    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    RelativeLayout image_destiny;
    Context cntx;
    Button save;
    Button delete;

    OrientationEventListener orient;
    /**
     * Cleared on each shutter press, and set only once the JPEG has been written.
     */
    File lastPicture;
    /**
     * Set by delete; it stops a JPEG that arrives after the tap from being written.
     */
    boolean discard;

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {


        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "picture callback()");
            if (discard) return;

            // The JPEG is written as soon as it arrives, before the user picks save or delete;
            // delete removes it again, or keeps it from being written if tapped before it arrives.
            // A write failure is only logged.
            MultimediaFilesHelper ph = new MultimediaFilesHelper(cntx);

            try {
                lastPicture = ph.createExternalStoragePublicPicture(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate activity");
        cntx = this;
        // Orientation is locked before the layout is set, which is why device rotation is tracked
        // with a listener instead of activity recreation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_layout_2);
        initCamera2();
        // This call must come before prepareAnimation, which needs the save and delete buttons it
        // finds.
        configDestinyPannel();
        // prepareAnimation sets d_a, ok_a and sh_a as a side effect; showChooser and destinyChosen
        // depend on them.
        buttonAnimation = prepareAnimation();
        configOrientationListener(cntx);
        orient.enable();
    }

    @Override
    protected void onDestroy() {
        orient.disable();
        try {
            // Release errors are ignored so that onDestroy still reaches super.
            camera.release();
        }catch (Exception e){

        }
        super.onDestroy();
    }

    private void refreshCameraAngle(){
        Camera.Parameters params = camera.getParameters();
        // Adding 360 keeps the value non-negative; for example, angle 90 with lastOrient 90 gives
        // 0, and with lastOrient 270 gives 180.
        params.setRotation((angle + 360 - lastOrient) % 360);
        camera.setParameters(params);
    }

    private void initCamera2() {


        fl = (FrameLayout) findViewById(R.id.media_camera_placehoder);
        shuter = (Button) findViewById(R.id.media_camera_shutter_button);


        try {
            // Any failure to open the camera becomes a RuntimeException that ends the activity.
            camera = Camera.open();
        } catch (Exception e1) {
            throw new RuntimeException("MIC -- no camera");
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Reads the mounting angle of camera id 0.
        Camera.getCameraInfo(0, cameraInfo);
        angle = cameraInfo.orientation;
        Log.d("Camera angle", "" + angle);
        // Since the screen is fixed in portrait, the preview is rotated once by the mounting
        // angle.
        camera.setDisplayOrientation(angle);

        Camera.Parameters params = camera.getParameters();
        // Starting rotation, used until refreshCameraAngle runs on the first shutter press.
        params.setRotation(angle);
        camera.setParameters(params);

        CameraPreview preview = new CameraPreview(cntx, camera);
        if(preview != null){
            fl.addView(preview);
            previewVisible = true;

            shuter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The shutter callback runs at capture time, before the JPEG callback, so the
                    // chooser can appear while lastPicture is still null.
                    Camera.ShutterCallback mShutter = new Camera.ShutterCallback(){
                        public void onShutter(){
                            Log.d(TAG, "shutter callback");
                            showChooser();
                        }
                    };
                    if(camera != null) {
                        try {
                            lastPicture = null;
                            discard = false;
                            refreshCameraAngle();
                            // No raw-image callback; only the JPEG goes to mPicture.
                            camera.takePicture(mShutter, null, mPicture);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    ObjectAnimator d_a;
    ObjectAnimator ok_a;
    ObjectAnimator sh_a;

    AnimatorSet buttonAnimation;

    private void configDestinyPannel(){
        image_destiny = (RelativeLayout) findViewById(R.id.media_camera_image_destiny_container);
        // Stays hidden until the first shutter callback makes it visible.
        image_destiny.setVisibility(View.INVISIBLE);
        save = (Button) findViewById(R.id.media_camera_btn_ok);
        delete = (Button) findViewById(R.id.media_camera_btn_trash);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    destinyChosen(v);
                    // Only save posts the count update. Delete removes the shot and returns to the camera.
                    EventBus.getDefault().post(new EventTravelNoteUpdateCount(EventTravelNoteUpdateCount.Type.IMAGE));
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    destinyChosen(v);
                    discard = true;
                    if (lastPicture != null)
                        new MultimediaFilesHelper(cntx).deleteMediaFile(lastPicture, MultimediaFilesHelper.MediaFileType.IMAGE);
            }
        });


    }

    private void destinyChosen(View v){

        delete.setEnabled(false);
        save.setEnabled(false);
        shuter.setEnabled(true);
        // Reversing returns each view to its starting offset: delete back to -tx, save to +tx,
        // shutter back to 0.
        d_a.reverse();
        ok_a.reverse();
        sh_a.reverse();

        // takePicture stops the preview, so it must restart before the next shot.
        camera.startPreview();

    }

    private void showChooser(){

        image_destiny.setVisibility(View.VISIBLE);
        delete.setEnabled(true);
        save.setEnabled(true);
        shuter.setEnabled(false);
        d_a.start();
        ok_a.start();
        sh_a.start();
    }

    private AnimatorSet prepareAnimation(){
        AnimatorSet ris = null;
        int duration_ = 300;
        // The 75 dp offset sets every slide; on a 480 dpi screen it is 225 px, and the shutter
        // drops twice that, 450 px.
        int tx = (int) convertDpToPixel(cntx, 75);
        d_a = ObjectAnimator.ofFloat(delete, "translationX", -tx, 0f);
        d_a.setInterpolator(new DecelerateInterpolator());
        d_a.setDuration(duration_);

        ok_a = ObjectAnimator.ofFloat(save, "translationX", tx, 0f);
        ok_a.setInterpolator(new DecelerateInterpolator());
        ok_a.setDuration(duration_);

        sh_a = ObjectAnimator.ofFloat(shuter, "translationY", 0, tx *2);
        sh_a.setInterpolator(new AccelerateInterpolator());
        sh_a.setDuration(duration_);

        return ris;
    }

    public static float convertDpToPixel(Context context, float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels equal dp times densityDpi over 160; for example, 75 dp at 320 dpi gives 150 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The listener runs only while the activity is in the foreground; onCreate also enables it
        // before this first resume.
        orient.enable();
    }

    @Override
    protected void onPause() {
        orient.disable();
        super.onPause();
    }

    public static boolean isCameraAvaleble(Context cntx){
        // Checks the system's camera feature flag through the package manager.
        return cntx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void configOrientationListener(Context cntx) {
        orient = new Orient(cntx);
    }

    private class Orient extends OrientationEventListener {

        public Orient(Context context) {
            // Sensor readings are delivered at the UI delay rate.
            super(context, SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public void onOrientationChanged(int i) {
            // Up covers 0–44 and above 315, Right covers 46–134, and Down covers 136–224.
            // Everything else, including the exact values 45 and 135, maps to Left. Unknown readings are ignored.
            if (i == ORIENTATION_UNKNOWN) return;
            if((i >= 0 && i < 45) || ( i > 315)){
                oriented(Orientation.Up);
            }else{
                if( i >45 && i< 135){
                    oriented(Orientation.Righ);
                }else{
                    if( i >135 && i< 225){
                        oriented(Orientation.Down);
                    }else{
                        oriented(Orientation.Left);
                    }
                }
            }
        }
    }

    enum Orientation{
        Up,
        Down,
        Left,
        Righ;
    }

    int lastOrient = 0;
    int angle;

    /**
     * Left maps to 90 and Righ to 270. lastOrient keeps the most recent value, the buttons'
     * counter-rotation; refreshCameraAngle adds the camera's mounting angle for the picture rotation.
     */
    private void oriented(Orientation o){

        int grads = 0;
        switch (o){
            case Up:
                grads = 0;
                break;
            case Left:
                grads = 90;
                break;
            case Down:
                grads = 180;
                break;
            case Righ:
                grads = 270;
                break;
        }
        // The buttons rotate immediately, and the new angle is stored for the next picture's
        // rotation.
        rotateButtons(grads);
        lastOrient = grads;
    }

    private void rotateButtons(int orientation){
        // All three buttons get the same rotation in degrees.
        shuter.setRotation(orientation);
        save.setRotation(orientation);
        delete.setRotation(orientation);
    }


}
