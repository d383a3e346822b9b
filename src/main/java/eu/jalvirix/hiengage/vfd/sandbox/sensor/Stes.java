/*
 * Constructs an ImprovedOrientationSensor1Provider with a null argument, reads its Euler angles,
 * then starts it.
 */
package eu.jalvirix.hiengage.vfd.sandbox.sensor;

import eu.jalvirix.hiengage.vfd.ar.orientationProvider.ImprovedOrientationSensor1Provider;

public class Stes {

    void h () {
        ImprovedOrientationSensor1Provider iip = new ImprovedOrientationSensor1Provider(null);
        iip.getEulerAngles();
        iip.start();
    }
}
