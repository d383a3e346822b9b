package eu.jalvirix.hiengage.vfd.utils.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraUtils {

	public static boolean hasBackCamera(Context context) {
		// a single camera that is a front one means there is no back camera
		boolean hasback = true;
		PackageManager packageManager = context.getPackageManager();
		// Two or more cameras are always taken to include a back one. Zero cameras with the front
		// feature also yield false.
		if (Camera.getNumberOfCameras() < 2 && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			hasback = false;
		}
		return hasback;
	}
}
