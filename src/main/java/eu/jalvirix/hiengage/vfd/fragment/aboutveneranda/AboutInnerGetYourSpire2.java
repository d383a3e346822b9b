/*
 * Shows the get-your-spire page: a pager of spires fetched through MostLovedSpires, texts from the
 * local message entry aboutSection / getYourSpire, and two buttons that open remotely configured
 * links. newInstance stores a hide-navbar flag in the arguments, and onCreateView reads it before
 * inflating, then sets up the pager overlay, the links and the texts in turn. The spire list
 * arrives later through a callback, so the pager adapter is set only then. The arrow buttons are
 * wired at once and move the pager one page at a time.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.AboutGugliePagerAdapter;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.model.MostLovedSpires;
import eu.jalvirix.hiengage.vfd.model.MostLovedSpires.Spire;
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import java.util.List;

public class AboutInnerGetYourSpire2 extends FragmentWithTitleAndBackArrow {

    /**
     * Argument key for the hide-navbar flag written by newInstance and read in onCreateView.
     */
    private static final String ARG_0 = "ARG_0";
    private static final int LAYOUT = R.layout.about_veneranda_adotta;



    @Override
    protected String getTitle() {
        return getResources().getString(R.string.vfd_menu_section_adotta);
    }

    @Override
    protected int getColor() {
        return getResources().getColor(R.color.adotta);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // getArguments() is null when the fragment was built with the plain constructor; the
        // exception is logged and the navbar stays as it is.
        try {
            boolean removeTopBar = getArguments().getBoolean(ARG_0, false);
            if (removeTopBar) {
                hideNavbar(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        View root = inflater.inflate(LAYOUT, container, false);
        // Looked up once and captured by the spire callback and both arrow listeners in
        // confOverlay.
        final ViewPager pager = (ViewPager) root.findViewById(R.id.skeleton_pager);
        confOverlay(inflater, root, pager);
        configLinks(root);
        confTitleAndDesc(root);
        return root;
    }

    void confTitleAndDesc(View root){
        TextViewWithFonts title = (TextViewWithFonts) root.findViewById(R.id.skeleton_description_title);
        TextViewWithFonts desc = (TextViewWithFonts) root.findViewById(R.id.skeleton_description_desc);
        TextViewWithFonts sub = (TextViewWithFonts) root.findViewById(R.id.skeleton_description_sub);
        final String CATHEGORY = "aboutSection";
        final String INFO = "getYourSpire";
        try {
            // A missing entry, whether an empty id list or a null message, raises an exception
            // inside the try; it is logged and the three texts keep their layout defaults.
            String msg_id = DbMesgHandler.getInstance(getActivity()).getMessagesIDByCathegoryAndInfo(CATHEGORY, INFO).get(0);
            HiEngageMessage msg = DbMesgHandler.getInstance(getActivity()).getMessageByID(msg_id);
            title.setText(msg.getTitle());
            desc.setText(msg.getDescription());
            sub.setText(msg.getSubtitle());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void configLinks(View root){
        root.findViewById(R.id.location_poi_detail_extra_bar_btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button reads its own localized setting at click time: the more-info link
                // here, the give-now link below.
                String spireLink = RemoteSettings.get(getActivity(), RemoteSettings.Localized.getYourSpire);
                Utils.openLink(getActivity(), spireLink);
            }
        });
        root.findViewById(R.id.location_poi_detail_extra_bar_btn_dona_ora).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String spireLink = RemoteSettings.get(getActivity(), RemoteSettings.Localized.spireGiveNow);
                Utils.openLink(getActivity(), spireLink);
            }
        });
    }
    void confOverlay(LayoutInflater inflater, final View root, final ViewPager pager){
        // A Handler created on the thread running onCreateView, the main thread, is passed
        // together with the callback.
        MostLovedSpires.getSpires(new MostLovedSpires.OnResult() {
            @Override
            public void onResult(String error, List<Spire> spires) {
                // An error is only logged; a non-null spire list is still used even when an error
                // string is present.
                if(error != null){
                    Log.d("error", error);
                }
                // With spires available, the pager gets a white background and the arrow container
                // becomes visible; with a null list both keep their layout state and the pager has
                // no adapter.
                if(spires != null){
                        pager.setBackgroundColor(Color.WHITE);
                        root.findViewById(R.id.about_pager_arrow_container).setVisibility(View.VISIBLE);

                        int i = 0;
                        String[] imagesArra = new String[spires.size()];
                        for(Spire s : spires){
                            String j = s.imageLink.replace("medium_p", "small");
                            imagesArra[i++] = j;
                        }
                        // The adapter is built from the spire list itself, so the page count
                        // equals spires.size().
                        pager.setAdapter(new AboutGugliePagerAdapter<Spire>(getActivity(), spires));
                        pager.requestLayout();
                }

            }
        }, new Handler());

        String[] imagesArra = getResources().getStringArray(R.array.about_veneranda_images_array);


        root.findViewById(R.id.about_pager_arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the requested index to the valid range. On page 0, for example,
                // the request for -1 becomes 0, so back on the first page and forward on the last
                // page leave the pager where it is.
                pager.setCurrentItem(pager.getCurrentItem()-1);
            }
        });
        root.findViewById(R.id.about_pager_arrow_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem()+1);

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passing true makes onCreateView call hideNavbar(true); passing false, or omitting the
     * arguments, leaves the navbar shown.
     */
    public static AboutInnerGetYourSpire2 newInstance(boolean removeBackArrow){
        AboutInnerGetYourSpire2 fragment = new AboutInnerGetYourSpire2();
        Bundle args = new Bundle();
        args.putBoolean(ARG_0, removeBackArrow);
        fragment.setArguments(args);
        return fragment;
    }
}
