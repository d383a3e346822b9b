/*
 * Callback that receives each new device orientation as Euler angles.
 */
package eu.jalvirix.hiengage.vfd.ar;

import eu.jalvirix.hiengage.vfd.ar.orientationProvider.representation.EulerAngles;

public interface IOnOrientationChange {
    public abstract void onOrientationChanged(EulerAngles angles);
}
