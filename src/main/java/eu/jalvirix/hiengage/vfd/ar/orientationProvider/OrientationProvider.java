/*
 * start registers this listener at game rate for each listed sensor the device has and records
 * them, stop unregisters exactly those, and between them getEulerAngles reads the matrix the
 * subclass last wrote.
 */
package eu.jalvirix.hiengage.vfd.ar.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import eu.jalvirix.hiengage.vfd.ar.orientationProvider.representation.EulerAngles;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current rotation matrix from the sensors a subclass lists, between start and stop.
 * Subclasses update currentOrientationRotationMatrix in onSensorChanged.
 */
public abstract class OrientationProvider implements SensorEventListener {

    protected final SensorManager sensorManager;
    protected final List<Sensor> sensorList = new ArrayList<>();
    /**
     * Sixteen floats hold a 4×4 matrix, the form getRotationMatrixFromVector fills and
     * getOrientation reads.
     */
    protected final float[] currentOrientationRotationMatrix = new float[16];

    public OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        // The matrix is the identity until the first reading, so getEulerAngles gives azimuth,
        // pitch and roll of 0 before then.
        currentOrientationRotationMatrix[0] = currentOrientationRotationMatrix[5] = 1;
        currentOrientationRotationMatrix[10] = currentOrientationRotationMatrix[15] = 1;
    }

    /**
     * Sensor types this provider listens to; those the device lacks are skipped.
     */
    protected abstract int[] getSensorTypes();

    public void start() {
        sensorList.clear();
        for (int type : getSensorTypes()) {
            Sensor s = sensorManager.getDefaultSensor(type);
            if (s != null) {
                sensorList.add(s);
                sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        for (Sensor s : sensorList) {
            sensorManager.unregisterListener(this, s);
        }
        sensorList.clear();
    }

    public EulerAngles getEulerAngles() {
        float[] values = new float[3];
        // values come back in radians, in the order azimuth, pitch, roll.
        SensorManager.getOrientation(currentOrientationRotationMatrix, values);
        return new EulerAngles(values[0], values[1], values[2]);
    }

    /**
     * Accuracy changes are ignored; readings are used as they arrive.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
