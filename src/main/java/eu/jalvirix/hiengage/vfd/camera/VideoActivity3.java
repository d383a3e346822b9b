package eu.jalvirix.hiengage.vfd.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Base of the video recording screen: sets the subclass layout, opens the back camera and puts its
 * preview in the subclass container; the camera is released on destroy.
 */
public abstract class VideoActivity3 extends Activity {

    protected Camera mCamera;
    protected CameraPreview mPreview;

    protected abstract int getLayoutId();

    protected abstract int getPreviewContainerInLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        try {
            mCamera = Camera.open();
        } catch (Exception e1) {
            throw new RuntimeException("MIC -- no camera");
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        mCamera.setDisplayOrientation(cameraInfo.orientation);
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(cameraInfo.orientation);
        mCamera.setParameters(params);

        mPreview = new CameraPreview(this, mCamera);
        ((ViewGroup) findViewById(getPreviewContainerInLayout())).addView(mPreview);
    }

    @Override
    protected void onDestroy() {
        try {
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
