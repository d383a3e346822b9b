/*
 * Shows the overall site map as one large bitmap from the app's assets in a
 * SubsamplingScaleImageView, which decodes it in tiles and lets the user pan and zoom.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import eu.jalvirix.hiengage.vfd.R;

public class OverallMap extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = OverallMap.class.getSimpleName();
    private static final int LAYOUT = R.layout.overall_map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT, container, false);
        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.subSamplingImageView);
        // The asset path is a fixed string, so renaming or moving the file under map-assets breaks
        // loading without any compile error.
        imageView.setImage(ImageSource.asset("map-assets/duomo_ovarall_map_400dpi_2017-03.png"));
        return rootView;
    }
}
