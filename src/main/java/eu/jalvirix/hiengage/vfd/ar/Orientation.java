/*
 * Turns raw accelerometer and magnetometer readings into smoothed orientation angles in degrees.
 * Each sensor event is low-pass filtered into gravity or geomag. The two vectors then build a
 * rotation matrix, which is remapped and turned into three orientation angles, smoothed again and
 * converted before reaching onOrientationChanged. register must be called for events to arrive and
 * unregister to stop them. The context must be an Activity, because each event reads its display.
 */
package eu.jalvirix.hiengage.vfd.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

public class Orientation {
    /**
     * Weight kept on the old value, so each sensor update moves the filtered vector only 10%
     * toward the new reading.
     */
    private static final float FILTER_MAG_FACTOR = 0.9f;
    private Context cntx;
    private SensorManager mSensorManager;
    private Sensor mag, acc;
    private IOnOrientationChange callback;
    private static int UPDATE_SPEED_MAG = SensorManager.SENSOR_DELAY_UI, UPDATE_SPEED_ACC = SensorManager.SENSOR_DELAY_UI;
    private SensorEventListener sensorListener;
    private boolean ENABLE_MAG_FILTER = true;
    private boolean ENABLE_ACC_FILTER = true;

    private class MySensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            osc(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }
    };
    public Orientation(Context context, IOnOrientationChange callback){
        this.cntx = context;
        this.callback = callback;
        mSensorManager = (SensorManager) cntx.getSystemService(Context.SENSOR_SERVICE);
        mag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        acc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorListener = new MySensorListener();
    }

    public void register() {
        mSensorManager.registerListener(sensorListener, mag, UPDATE_SPEED_MAG);
        mSensorManager.registerListener(sensorListener, acc, UPDATE_SPEED_ACC);
    }
    public void unregister() {
        mSensorManager.unregisterListener(sensorListener);
    }
    float[] Rm = new float[16];
    float[] Im = null;

    /**
     * Starts at zero, so filtering converges from zero: with a constant reading of 10, the first
     * two updates give 1.0 and then 1.9.
     */
    float[] gravity = new float[3];
    float[] geomag = new float[3];
    float[] inR = new float[16];
    float[] outR = new float[16];
    float[] inI = new float[16];

    /**
     * Smoothed orientation in radians, kept across events as the second filter's state.
     */
    float[] orientVals =new float[16];
    float[] tmpOrientVals =new float[16];

    final float pi=3.1415927f;
    final float rad2deg=57.295776f;
    void osc (SensorEvent event){
        // Readings marked unreliable are dropped before they reach either filter.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;
        switch(event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
                if (ENABLE_ACC_FILTER) lowPass( gravity,FILTER_MAG_FACTOR, event.values.clone() );
                else gravity = event.values.clone();

                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (ENABLE_MAG_FILTER) lowPass( geomag,FILTER_MAG_FACTOR, event.values.clone() );
                else geomag = event.values.clone();
                break;
        }
        if(gravity == null || geomag == null) return;
        boolean success = SensorManager.getRotationMatrix(inR, inI,
                gravity, geomag);

        // Only a successfully built matrix produces an orientation update.
        if (success) {

            // This cast requires cntx to be an Activity. The display rotation is only checked so
            // that unknown values are logged.
            Display display = ((Activity)cntx).getWindowManager().getDefaultDisplay();
            int mScreenRotation= display.getRotation();
            switch (mScreenRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    break;
                default: Log.v("SurfaceRemap", "don't know the mScreenRotation value: "
                        + mScreenRotation + " you should never seen this message!");
            }
            // remap to the camera's point of view, regardless of screen rotation
            SensorManager.remapCoordinateSystem(inR,  3, 129, outR);

            SensorManager.getOrientation(outR, tmpOrientVals);

            //test the exponential mode
            final float k = 0.92f;
            // Second smoothing, applied to the angles themselves, keeps 92% of the previous value.
            lowPass(orientVals,k,tmpOrientVals);

            // todeg converts a copy, so orientVals stays in radians for the next filter step; only
            // the first three entries are converted.
            float [] deg = todeg(orientVals);
            onOrientationChanged(deg);
        }
    }

    float[] todeg(float [] in) {
        float [] out = in.clone();
        out[0]*=rad2deg;
        out[1]*=rad2deg;
        out[2]*=rad2deg;

        return out;
    }

    /**
     * Exponential smoothing of the first three components, in place: original = alpha * original +
     * (1 - alpha) * new.
     */
    void lowPass(float[] original, float alpha, float[] newvalues){
        original[0] = original[0] * alpha + (1 - alpha) * newvalues[0];
        original[1] = original[1] * alpha + (1 - alpha) * newvalues[1];
        original[2] = original[2] * alpha + (1 - alpha) * newvalues[2];
    }

    void onOrientationChanged(float[] angle) {
        if(callback!=null) {
        }
    }
}
