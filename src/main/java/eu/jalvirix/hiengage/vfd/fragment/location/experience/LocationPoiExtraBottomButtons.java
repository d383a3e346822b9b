package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.support.v4.app.Fragment;
import android.view.View;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.ExtraContentActivity;

/**
 * Bottom bar of a POI detail: an image-gallery button when the message has more images than the
 * one shown on top, an audio button when it has audio files. Both open ExtraContentActivity.
 */
public class LocationPoiExtraBottomButtons {

    View bar, images, audio;

    /**
     * @param hideAll true hides the whole bar whatever the message holds
     */
    public LocationPoiExtraBottomButtons(View root, final String msgId, int imageCount, int audioCount, boolean hideAll, final Fragment host) {
        bar = root.findViewById(R.id.location_poi_detail_extra_bar);
        images = root.findViewById(R.id.location_poi_detail_extra_btn_images);
        audio = root.findViewById(R.id.location_poi_detail_extra_btn_audio);

        images.setVisibility(imageCount > 1 ? View.VISIBLE : View.GONE);
        audio.setVisibility(audioCount > 0 ? View.VISIBLE : View.GONE);
        bar.setVisibility(hideAll || (imageCount < 2 && audioCount < 1) ? View.GONE : View.VISIBLE);

        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtraContentActivity.open(host.getActivity(), msgId, ExtraContentActivity.Type.IMAGE);
            }
        });
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtraContentActivity.open(host.getActivity(), msgId, ExtraContentActivity.Type.AUDIO);
            }
        });
    }
}
