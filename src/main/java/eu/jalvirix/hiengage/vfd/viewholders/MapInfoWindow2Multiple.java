/*
 * Wraps the root view of a map info window, and bind() looks up its index, title and image views
 * by id.
 */
package eu.jalvirix.hiengage.vfd.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;

public class MapInfoWindow2Multiple {
    View rootView;

    public MapInfoWindow2Multiple(View root) {
        this.rootView = root;

    }

    void bind() {
        TextView index = (TextView) rootView.findViewById(R.id.index);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        ImageView image = (ImageView) rootView.findViewById(R.id.image);

    }


}
