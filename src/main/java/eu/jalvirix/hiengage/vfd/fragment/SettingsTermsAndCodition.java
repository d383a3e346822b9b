/*
 * Shows the first stored message whose info tag matches getHiEngageInfoTAG as body text inside a
 * scroll view, and uses that message's title as the screen title. The tag is "tos" here, and
 * subclasses override it.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class SettingsTermsAndCodition extends FragmentWithTitleAndBackArrow {
    /**
     * Measured in pixels on each side, since setPadding takes pixels.
     */
    int padding = 20;
    private String INFOTAG = "tos";
    String title;

    public SettingsTermsAndCodition() {
    }

    @Override
    public String getTitle() {
        // Null until onCreateView has loaded a message, and it stays null if the lookup fails.
        return title;
    }

    @Override
    public int getColor() {
        return getResources().getColor(R.color.istituzionale);
    }

    protected String getHiEngageInfoTAG(){
        return INFOTAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {


        Context cntx=getActivity();

        ScrollView sv = new ScrollView(cntx);
        TextViewWithFonts tv =new TextViewWithFonts(getActivity());
        tv.setPadding(padding,padding,padding,padding);
        try{
            // An empty id list makes get(0) throw. That and any other failure is caught, leaving
            // an empty text view and no title.
            String mid=(String) DbMesgHandler.getInstance( getActivity()).getMessagesIDByInfo(getHiEngageInfoTAG()).get(0);
            HiEngageMessage msg=DbMesgHandler.getInstance( getActivity()).getMessageByID(mid);
            title=msg.getTitle();
            String desc=msg.getDescription();
            // Turns each backslash followed by a newline in the stored text into the platform line
            // separator.
            String newlined= desc.replace("\\\n",System.getProperty("line.separator"));
            Utils.getSpannable(newlined);
            tv.setText(newlined);
            tv.setTextAppearance(cntx, R.style.TextAppearance_Body1);
        }catch (Exception e){
            e.printStackTrace();
        }

        sv.addView(tv);
        return sv;
    }



}
