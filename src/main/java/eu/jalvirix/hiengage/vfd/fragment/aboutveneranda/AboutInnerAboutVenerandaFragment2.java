/*
 * Shows the about page: title, subtitle, description and image come from the local message
 * database entry tagged with category aboutSection and info aboutVeneranda. The more button opens
 * a remotely configured, localized link. getTitle and getColor override the
 * FragmentWithTitleAndBackArrow hooks, and onCreateView builds the content from the about page
 * layout.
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
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class AboutInnerAboutVenerandaFragment2 extends FragmentWithTitleAndBackArrow {

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.about_veneranda_title);
    }

    @Override
    protected int getColor() {
        return getResources().getColor(R.color.istituzionale);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.about_veneranda_about_page, container, false);
        // Button wiring and content filling both act on the freshly inflated root before it is
        // returned.
        congigBtn(root);
        setTitleAndDesc(root);
        return root;
    }



    void setTitleAndDesc(View r){
        String CATHEGORY = "aboutSection";
        String INFO = "aboutVeneranda";

        try {
            // Only the first id returned for the category and info pair is used. An empty result
            // throws at get(0), and the catch then leaves the layout's default texts and image.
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
        root.findViewById(R.id.location_poi_detail_extra_bar_btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read at click time, so a changed remote setting takes effect without
                // recreating the view.
                String url = RemoteSettings.get(getActivity(), RemoteSettings.Localized.aboutVenInfo);
                Utils.openLink(getActivity(), url);
            }
        });
    }
}
