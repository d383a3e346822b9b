/*
 * Fragment showing a single image whose URI travels in the arguments bundle; onCreateView reads
 * it, inflates the layout and passes the URI to MyImageLoader.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

public class ImageJustImageFragment extends Fragment {

    static final String ARG_FILE = "arg_file";
    private static final String TAG = "ImageJustImageFragment";
    ImageView iv;
    View view;
    /**
     * Stays empty when no arguments were set, and then no image is loaded.
     */
    String uri = "";


    public static ImageJustImageFragment newInstance(String imageUri) {
        ImageJustImageFragment fragment = new ImageJustImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"cv..");
        if(getArguments() != null)
            uri = getArguments().getString(ARG_FILE, "");
        view = inflater.inflate(R.layout.image_just_image_gragment, container, false);
        iv = (ImageView)view.findViewById(R.id.image);
        Log.d(TAG,"img "+uri);
        // Only URIs longer than eight characters are loaded; shorter or empty ones leave the
        // ImageView as the layout defines it.
        if(uri.length() > 8)
            MyImageLoader.loadImage(getActivity(), uri, iv);
        return view;
    }
}
