/*
 * Shows the archive page with the same about page layout as the about section. Its content comes
 * from the first local message entry tagged with category aboutSection and info archive. The
 * layout's extra button bar is hidden because this page wires no link.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class AboutInnerArchiveFragment2 extends FragmentWithTitleAndBackArrow {

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.about_veneranda_thumb_archivio);
    }

    @Override
    protected int getColor() {
        return getResources().getColor(R.color.istituzionale);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.about_veneranda_about_page, container, false);
        congigBtn(root);
        setTitleAndDesc(root);
        return root;
    }

    void setTitleAndDesc(View r){
        String CATHEGORY = "aboutSection";
        String INFO = "archive";

        try {
            // An empty id list makes get(0) throw, and the catch leaves the title, subtitle,
            // description and image at their layout defaults. A message without image entries ends
            // the same way once the texts are set.
            String id = DbMesgHandler.getInstance(getActivity()).getMessagesIDByCathegoryAndInfo(CATHEGORY, INFO).get(0);
            HiEngageMessage msg = DbMesgHandler.getInstance(getActivity()).getMessageByID(id);
            if(msg != null) {
                ((TextViewWithFonts) r.findViewById(R.id.event_card_event_title)).setText(msg.getTitle());
                ((TextViewWithFonts) r.findViewById(R.id.event_card_description)).setText(msg.getDescription());
                ((TextViewWithFonts) r.findViewById(R.id.event_card_subtitle)).setText(msg.getSubtitle());
                String imagePath = "file://" + msg.getFile_image().get(0);
                ImageView iv = (ImageView) r.findViewById(R.id.event_card_image);
                if(imagePath != null) {
                    MyImageLoader.loadImage(getActivity(), imagePath, iv);
                }
            }
        } catch (Exception e) {

        }
    }
    void congigBtn(View root){
        // The layout is shared with the about page, so hiding the whole bar removes its more
        // button here instead of wiring a listener.
        root.findViewById(R.id.location_poi_detail_extra_bar).setVisibility(View.GONE);

    }
}
