package eu.jalvirix.hiengage.vfd.ar.orientationProvider;

import android.hardware.SensorManager;

/**
 * Improved orientation provider 1: the orientation comes from the fused rotation-vector sensor
 * alone (the platform already fuses gyroscope, accelerometer and compass into it).
 */
public class ImprovedOrientationSensor1Provider extends RotationVectorProvider {

    public ImprovedOrientationSensor1Provider(SensorManager sensorManager) {
        super(sensorManager);
    }
}
