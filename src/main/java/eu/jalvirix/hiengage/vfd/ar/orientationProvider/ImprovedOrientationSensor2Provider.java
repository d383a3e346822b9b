package eu.jalvirix.hiengage.vfd.ar.orientationProvider;

import android.hardware.SensorManager;

/**
 * Improved orientation provider 2: the orientation comes from the fused rotation-vector sensor
 * alone (the platform already fuses gyroscope, accelerometer and compass into it).
 */
public class ImprovedOrientationSensor2Provider extends RotationVectorProvider {

    public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
        super(sensorManager);
    }
}
