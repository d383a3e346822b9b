/*
 * Sets the test layout and puts a new SlicePanoramaFragment into its container view with a replace
 * transaction. Each onCreate, including one after recreation, commits a fresh fragment instance.
 */
package eu.jalvirix.hiengage.vfd.ar.panorama;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.R;

public class PanoramaActivity extends ActionBarActivity {
    private static final boolean DEBUG = true;
    private static final String TAG = "VFDTestActivity";
    private static final int FRAGMENT_PLACEHOLDER = R.id.container;
    ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_test_activity);
        // No OnMeasuresComplete callback is set on this fragment here.
        Fragment fragment = new SlicePanoramaFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAGMENT_PLACEHOLDER, fragment)
                .commit();
    }
}
