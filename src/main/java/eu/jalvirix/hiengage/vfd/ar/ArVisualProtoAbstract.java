/*
 * Builds a sensor-driven augmented-reality screen that shows point-of-interest pins around the
 * user. Subclasses supply the layout hook, the field of view, the update timing and the pin
 * placement. At creation it loads every message of the POI category from the database, computes
 * each one's bearing from a fixed position and indexes it by angle. Orientation events flow from
 * the sensor provider into the inner Ole listener, which updates the radar on each event and, when
 * the subclass agrees, recomputes which pins fall inside the view and repositions them. Tapping a
 * pin shows one shared popup, and tapping that popup opens a detail fragment on the back stack.
 */
package eu.jalvirix.hiengage.vfd.ar;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.ar.orientationProvider.ImprovedOrientationSensor1Provider;
import eu.jalvirix.hiengage.vfd.ar.orientationProvider.ImprovedOrientationSensor2Provider;
import eu.jalvirix.hiengage.vfd.ar.orientationProvider.OrientationProvider;
import eu.jalvirix.hiengage.vfd.ar.orientationProvider.RotationVectorProvider;
import eu.jalvirix.hiengage.vfd.ar.orientationProvider.representation.EulerAngles;
import eu.jalvirix.hiengage.vfd.fragment.ar.POIDetailAR;
import eu.jalvirix.hiengage.vfd.viewholders.MapInfoContentsPinHolder;
import eu.jalvirix.hiengage.vfd.views.ar.RadarPOIView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class ArVisualProtoAbstract extends AppCompatActivity {
    private static final String TAG = "SensorArActivity";
    private static float VERTICAL_ANGLE;
    /**
     * Angle index of POIs: each message id appears under its bearing plus 0, 360 and 720 degrees,
     * so a window centred in the 360..720 range never has to wrap. Two POIs with the same bearing
     * share keys, and the later one replaces the earlier.
     */
    NavigableMap<Float, String> angle_msg;
    DbMesgHandler dbh;
    RadarPOIView radar;
    RelativeLayout rootView;
    OrientationProvider sensorProvider;
    View touchListern;
    /**
     * Added to the normalized heading so the sight direction falls on the middle copy stored in
     * angle_msg.
     */
    private float handyAngleOffset = 360;
    String POI_CATHEGORY = "augmentedRealityPOI";
    /**
     * Pin last tapped; updatePopup positions the popup from its translation.
     */
    public View anchorView = null;
    /**
     * Single popup shared by all pins, inflated on the first tap and afterwards only shown or
     * hidden.
     */
    RelativeLayout popUpLayout = null;
    /**
     * Bearing of each message id in 0..360, read when its pin is placed.
     */
    Map<String, Float> msg_angle = new HashMap<>();
    /**
     * Ids currently shown; replaced as a whole on each visibility update.
     */
    Collection<String> visibleMarkers = new ArrayList<>();
    /**
     * Pin views by message id, created lazily and kept, so a pin leaving the view is only hidden
     * and is reused when it returns.
     */
    Map<String, View> elements = new HashMap<>();

    private LatLng myLatLng = new LatLng(45.46422235, 9.19101298);

    Map<String, ArMetadata> msgId_Metadata = new HashMap<>();

    @DrawableRes
    private int getIcon() {
        return R.drawable.location_pin_experience;
    }

    /**
     * The pin's tap records the pin as anchor and binds the shared popup to msgId, so a tap on
     * another pin rebinds the same popup. If binding throws, the trace is printed and the popup
     * stays visible with its previous content.
     */
    View createPinView(final String msgId) {
        ImageView iv = new ImageView(this);
        iv.setImageResource(getIcon());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anchorView = view;
                if (popUpLayout == null) {
                    popUpLayout = (RelativeLayout) LayoutInflater.from(ArVisualProtoAbstract.this).inflate(R.layout.location_poi_map_pin_layout_2, null);

                    rootView.addView(popUpLayout);
                }

                popUpLayout.setVisibility(View.VISIBLE);

                try {
                    MapInfoContentsPinHolder ph = new MapInfoContentsPinHolder(popUpLayout, msgId, null);
                    ph.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPoiPopup(msgId);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return iv;
    }

    /**
     * With a fragment on the back stack, such as the detail added by showPoiPopup, back pops it.
     * Otherwise the activity finishes and returns to the main activity, clearing the activities
     * above it and passing the boolean extra.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            super.onBackPressed();
        } else {
            Intent i = new Intent(this, MainActivityVFD.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ARG_GOTO_TERRACES", true);
            finish();
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (!VFDApplication.unlockedTerrazes) {
            Toast.makeText(this, R.string.questo_solo_su_terrazza, Toast.LENGTH_LONG).show();
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_activity_main);

        RelativeLayout relaRoot = (RelativeLayout) findViewById(R.id.container);
        radar = (RadarPOIView) findViewById(R.id.radarPOIView);

        touchListern = findViewById(R.id.touch_listener);
        rootView = (RelativeLayout) findViewById(R.id.floating_stuff);
        // The database handle must exist before initializeArrays, which reads all POI messages
        // from it.
        dbh = DbMesgHandler.getInstance(getApplication());
        initializeArrays();

        // Ole must exist before the provider is built, because the provider's sensor callbacks
        // forward into it.
        ole = new Ole();
        sensorProvider = new MZSensorProvider((SensorManager) getSystemService(SENSOR_SERVICE));

        // The subclass hook runs after the shared views are looked up and receives the outer
        // container as root.
        onCreate(relaRoot);

        // Tapping the background layer hides the popup without removing it, so the next pin tap
        // only needs to show it again.
        touchListern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popUpLayout != null) {
                    popUpLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    abstract void onCreate(View root);

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Returns the POIs whose stored angle lies in [sightDirection - half, sightDirection + half),
     * with the lower bound inclusive. Example: a 60 degree view and a heading of 10 give
     * sightDirection 370 and the window 340..400. That window catches a POI at 350 through its key
     * 350 and a POI at 20 through its key 380.
     */
    Map<Float, String> getVisible(float sightDirection) {
        float halfView = getHorizontalViewAngle() / 2;

        SortedMap<Float, String> visible = angle_msg.subMap(sightDirection - halfView, sightDirection + halfView);

        return new HashMap<>(visible);
    }

    /**
     * Hides the pins that left the window, then shows and places every pin inside it, then
     * realigns the popup. The obsolete collection is the previous visibleMarkers object itself,
     * pruned in place before being replaced. An id found through more than one key collapses into
     * one entry through the HashSet.
     */
    void updateVisibleMarkers(float[] angles) {


        float newXangle = convertBearing(angles[0]);
        Map<Float, String> original_map_DNT = getVisible(handyAngleOffset + newXangle);

        Collection<String> newPoints = new HashSet<>(original_map_DNT.values());

        Collection<String> obsolete = visibleMarkers;
        obsolete.removeAll(newPoints);

        for (String msgId : obsolete) {
            hideMarker(msgId);
        }
        visibleMarkers = newPoints;
        for (String msgId : visibleMarkers) {
            updateMarker(msgId, angles);
        }

        updatePopup(null, null);
    }

    /**
     * A pin view is created the first time its POI becomes visible. angles[0] is normalized in
     * place in the caller's array, so setViewPosition and any later pins in the same update see a
     * heading in 0..360.
     */
    private void updateMarker(String msgId, float[] angles) {
        if (!elements.containsKey(msgId)) {
            View tv = createPinView(msgId);
            rootView.addView(tv);
            elements.put(msgId, tv);
        }
        View view = elements.get(msgId);
        view.setVisibility(View.VISIBLE);

        float myAngle = convertBearing(msg_angle.get(msgId));

        angles[0] = convertBearing(angles[0]);

        setViewPosition(view, myAngle, angles);
    }

    abstract void setViewPosition(View view, float myAngle, float[] angles);


    /**
     * Puts the popup's right edge at the tapped pin's x translation and centres it vertically on
     * the pin's y translation. Returns without change until a pin has been tapped and the popup
     * inflated.
     */
    void updatePopup(View anchor, View opopu) {
        if (popUpLayout == null || anchorView == null) return;

        popUpLayout.setTranslationX(anchorView.getTranslationX() - popUpLayout.getWidth());
        popUpLayout.setTranslationY(anchorView.getTranslationY() - popUpLayout.getHeight() / 2);
    }

    private void print(String s, Point point) {
    }

    /**
     * Only hides the pin; the view stays in elements and in rootView for reuse.
     */
    private void hideMarker(String msgId) {

        View view = elements.get(msgId);
        view.setVisibility(View.INVISIBLE);
    }


    /**
     * Called once from onCreate. A message that fails to load, parse or yield a bearing is printed
     * and skipped before any map entry is made for it.
     */
    void initializeArrays() {

        angle_msg = new TreeMap<>();

        List<String> msgIds = dbh.getMessagesIDByCathegory(POI_CATHEGORY);

        for (String id : msgIds) {
            try {
                HiEngageMessage msg = dbh.getMessageByID(id);
                ArMetadata arMetadata = ArMetadata.from(msg);

                // The bearing is computed from the fixed myLatLng position.
                float angle = arMetadata.bearingFrom(myLatLng);
                // For example, a bearing of -90 becomes 270.
                float alpha = convertBearing(angle);
                alpha = (alpha + 360) % 360;

                // store each POI three times, one full turn apart, so that sight windows crossing 0/360 still match
                float offset_deg = 360;
                for (int i = 0; i < 3; i++) {
                    float my_angle = alpha + i * offset_deg;
                    angle_msg.put(my_angle, msg.getId());
                }

                msg_angle.put(id, alpha);
                msgId_Metadata.put(id, arMetadata);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.d("AR", "initialization completa");
    }

    /**
     * Maps any value from -360 upward into [0, 360): -90 gives 270 and 370 gives 10. Java's %
     * keeps the sign, so inputs below -360 stay negative; for example, -400 gives -40.
     */
    private float convertBearing(float bearing) {
        return (bearing + 360) % 360;
    }

    /**
     * Full horizontal field of view in degrees; getVisible uses half of it on each side of the
     * heading.
     */
    abstract float getHorizontalViewAngle();

    /**
     * Called on every orientation event with angles in degrees. Returning true triggers a marker
     * update; returning false leaves only the radar updated.
     */
    abstract boolean onOrientationChangedIsTimeToUpdateView(float[] angles);

    PowerManager.WakeLock wakeLock;

    /**
     * Acquires a lock that keeps the screen on and bright; onResume stores it and onPause releases
     * it.
     */
    PowerManager.WakeLock wake() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();
        return wakeLock;
    }

    @Override
    protected void onResume() {
        super.onResume();

        wakeLock = wake();

        sensorProvider.start();
    }

    @Override
    protected void onPause() {

        // Stops sensor callbacks while the activity is not in the foreground; onResume starts them
        // again.
        if (sensorProvider != null) {
            sensorProvider.stop();
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        super.onPause();
    }

    //-------------------------------- SENSOR STUFF -------------
    private Ole ole;

    /**
     * Converts each Euler reading from radians to degrees, adds fixed offsets to yaw and roll and
     * negates pitch. The result is angles[0] heading, angles[1] offset roll and angles[2] negated
     * pitch. The same array is overwritten on every event and passed on, so in-place changes by
     * consumers last only until the next event.
     */
    private class Ole implements IOnOrientationChange {
        private final float TODEG = 57.29578f;
        private final float OFFSETT_TO_ALLIGN_IPHON = -15;
        long number = 0;
        float[] angles = new float[3];

        public Ole() {
            angles[0] = 0;
            angles[1] = 0;
            angles[2] = 0;
        }

        @Override
        public void onOrientationChanged(EulerAngles eAngles) {
            angles[0] = eAngles.getYaw() * TODEG;
            angles[1] = eAngles.getRoll() * TODEG;
            angles[2] = eAngles.getPitch() * TODEG;

            angles[0] = angles[0] + 75;
            angles[1] = angles[1] + 90;
            angles[2] = -angles[2];
            if (radar != null) {
                radar.setBearing(convertBearing(angles[0]));
            }
            if (onOrientationChangedIsTimeToUpdateView(angles)) {
                updateVisibleMarkers(angles);
            }
        }
    }

    private class SensorProvider extends ImprovedOrientationSensor2Provider {
        public SensorProvider(SensorManager sensorManager) {
            super(sensorManager);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            super.onSensorChanged(event);
            ole.onOrientationChanged(getEulerAngles());
        }
    }

    private class MSensorProvider extends RotationVectorProvider {
        public MSensorProvider(SensorManager sensorManager) {
            super(sensorManager);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            super.onSensorChanged(event);
            ole.onOrientationChanged(getEulerAngles());
        }
    }

    /**
     * Forwards each event after super has processed it, so getEulerAngles reflects that event;
     * onCreate installs this provider.
     */
    private class MZSensorProvider extends ImprovedOrientationSensor1Provider {
        public MZSensorProvider(SensorManager sensorManager) {
            super(sensorManager);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            super.onSensorChanged(event);
            ole.onOrientationChanged(getEulerAngles());
        }
    }

    private void printe(float[] values) {
    }

    /**
     * Converts polar to Cartesian with the angle in degrees, relative to (0,0). Example: distance
     * 10 and angle 90 give about (0, 10).
     */
    public static PointF getPoint(PointF origin, float distance, double angle) {
        angle = Math.toRadians(angle);
        float x = (float) Math.cos(angle) * distance;
        float y = (float) Math.sin(angle) * distance;
        return new PointF(x, y);
    }

    void move(View v, PointF point) {
        v.setTranslationX(point.x);
        v.setTranslationY(point.y);
    }

    /**
     * The detail fragment replaces the container's content and goes on the back stack, so
     * onBackPressed pops it before leaving the activity.
     */
    private void showPoiPopup(String msdgId) {

        POIDetailAR f = POIDetailAR.newInstance(msdgId);
        getSupportFragmentManager().beginTransaction().replace(R.id.ad_description_container, f, "detail").addToBackStack("detail").commit();
    }
}
