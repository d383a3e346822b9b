/*
 * Listens only to the rotation-vector sensor and keeps no state of its own beyond the base class's
 * matrix.
 */
package eu.jalvirix.hiengage.vfd.ar.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the rotation-vector sensor.
 */
public class RotationVectorProvider extends OrientationProvider {

    public RotationVectorProvider(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    protected int[] getSensorTypes() {
        return new int[]{Sensor.TYPE_ROTATION_VECTOR};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Overwrites the base class's matrix in place on each reading; given a 16-float target it
        // fills a 4×4 matrix that getEulerAngles then reads.
        SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix, event.values);
    }
}
