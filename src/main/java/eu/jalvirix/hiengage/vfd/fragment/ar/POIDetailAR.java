/*
 * Shows one message's title, description and first image, with two buttons that show or hide the
 * image. newInstance stores the message id in the arguments, and onCreateView reads it back, finds
 * the views, then calls bind to wire the buttons and fill the views from the message database. Any
 * exception inside bind is printed, and the view is returned partly filled.
 */
package eu.jalvirix.hiengage.vfd.fragment.ar;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

public class POIDetailAR extends Fragment {

    private static final String TAG = "POIDetailAR";
    private static final String ARG_0 = "ARG_0";
    @LayoutRes
    private static final int LAYOUT = R.layout.ar_poi_detail;

    private String msg_id;

    ImageView photo;
    TextView title;
    TextView desc;
    View btn_image;
    View btn_text;

    public static POIDetailAR newInstance(String msg_id) {
            POIDetailAR fragment = new POIDetailAR();
            Bundle args = new Bundle();
            args.putString(ARG_0, msg_id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(LAYOUT, container, false);

            // Defaults to null when the fragment was created without newInstance.
            msg_id = getArguments().getString(ARG_0, null);

            btn_image = rootView.findViewById(R.id.ar_btn_image);
            btn_text = rootView.findViewById(R.id.ar_btn_testo);
            photo = (ImageView) rootView.findViewById(R.id.ar_detail_image);
            title = (TextView) rootView.findViewById(R.id.ar_poi_detail_text_title);
            desc = (TextView) rootView.findViewById(R.id.ar_poi_detail_text_descrition);


            // bind must run after every view field is assigned, because its listeners and setText
            // calls use them. A missing message or an empty image list throws partway through,
            // which leaves the later views unfilled.
            try {
                bind();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }


        void bind() throws Exception {

            btn_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The image button shows the photo. The text button below uses GONE, so the
                    // hidden photo also stops taking layout space.
                    photo.setVisibility(View.VISIBLE);

                }
            });

            btn_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                   photo.setVisibility(View.GONE);

                }
            });



            HiEngageMessage msg = DbMesgHandler.getInstance(getActivity()).getMessageByID(msg_id);

            this.title.setText(msg.getTitle());
            desc.setText(msg.getDescription());
            MyImageLoader.loadImage(getActivity(), "file://" + msg.getFile_image().get(0), this.photo);
        }




}
