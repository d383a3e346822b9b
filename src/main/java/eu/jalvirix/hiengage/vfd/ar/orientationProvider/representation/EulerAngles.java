package eu.jalvirix.hiengage.vfd.ar.orientationProvider.representation;

/**
 * Device orientation as yaw (azimuth), pitch and roll, in radians.
 */
public class EulerAngles {

    private final float yaw, pitch, roll;

    public EulerAngles(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
