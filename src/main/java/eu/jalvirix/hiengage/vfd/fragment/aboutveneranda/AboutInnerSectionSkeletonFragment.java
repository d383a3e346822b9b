/*
 * Abstract base for about subsections that share one layout: a pager with a page indicator, a
 * title, a description, a row of bottom buttons and an optional subsection navbar. onCreateView
 * only inflates the layout and caches the child views in fields. onViewCreated then calls the
 * subclass hooks, so the fields are set before any hook runs. A null navbar title hides the
 * navbar, and a null or empty button collection hides the button row.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;

import eu.jalvirix.hiengage.vfd.R;

import java.util.Collection;

abstract public class AboutInnerSectionSkeletonFragment extends Fragment{
    private static final int LAYOUT = R.layout.about_inner_skeleton;

    /**
     * View ids looked up in LAYOUT; findViewById returns null for an id absent from it, and the
     * first call on that field then throws.
     */
    @IdRes
    private static final int ID_PAGER = R.id.skeleton_pager;
    @IdRes
    private static final int ID_PAGER_CONTAINER = R.id.skeleton_pager_container;
    @IdRes
    private static final int ID_TITLE = R.id.skeleton_description_title;
    @IdRes
    private static final int ID_DESC = R.id.skeleton_description_desc;
    @IdRes
    private static final int ID_BTNS_LINEAR_LAYOUT = R.id.about_inner_skeleton_bottom_btns;

    @IdRes
    private static final int ID_INDICATOR = R.id.element_page_indicator;

    @IdRes
    private static final int ID_NAVBAR = R.id.navigation_subsection_bar;
    @IdRes
    private static final int ID_NAVBAR_SUBSECTION_TITLE = R.id.navigation_subsection_bar_caption;
    @IdRes
    private static final int ID_NAVBAR_SUBSECTION_BACK_ARROW = R.id.navigation_subsection_bar_back_arrow;

    /**
     * Views cached by onCreateView and read later in onViewCreated and setButtons.
     */
    View root;
    ViewPager pager;
    RelativeLayout pagerContainer;
    TextView title, desc, navbarTitle;
    LinearLayout btnsLinearLayout;
    FragmentManager fm;
    PageIndicator pageIndicator;
    View navbarBackButton, navbar;

    /**
     * Called first in onViewCreated, with the cached pager container, pager and indicator.
     */
    abstract void congigPagerView(RelativeLayout pagerContainer, ViewPager pager, PageIndicator indicator);
    abstract String getSubsectionNavbarTitle();
    abstract String getTitle();
    abstract String getText();
    /**
     * Null or an empty collection hides the button row; otherwise each button gets an equal share
     * of the row's width.
     */
    @Nullable
    abstract Collection<Button> getBottomBtnsList();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity();
        root = inflater.inflate(LAYOUT, container, false);
        btnsLinearLayout = (LinearLayout) root.findViewById(ID_BTNS_LINEAR_LAYOUT);
        pager = (ViewPager) root.findViewById(ID_PAGER);
        pagerContainer = (RelativeLayout) root.findViewById(ID_PAGER_CONTAINER);
        title = (TextView) root.findViewById(ID_TITLE);
        desc = (TextView) root.findViewById(ID_DESC);
        navbarTitle = (TextView) root.findViewById(ID_NAVBAR_SUBSECTION_TITLE);
        navbarBackButton = root.findViewById(ID_NAVBAR_SUBSECTION_BACK_ARROW);
        navbar = root.findViewById(ID_NAVBAR);

        pageIndicator = (PageIndicator) root.findViewById(ID_INDICATOR);


        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run only after onCreateView has returned, so every cached view field is
        // assigned by now; the pager is set up before texts and buttons.
        congigPagerView(pagerContainer, pager, pageIndicator);
        title.setText(getTitle());
        desc.setText(getText());
        setButtons();
        String navbarTitleString = getSubsectionNavbarTitle();
        // A null title hides the navbar entirely, so no back arrow listener is attached in that
        // case.
        if(navbarTitleString == null){
            navbar.setVisibility(View.GONE);
        } else {
            navbar.setVisibility(View.VISIBLE);
            navbarTitle.setText(navbarTitleString);
            navbarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops the back stack of the manager holding this fragment at once, returning
                    // to the previous entry.
                    getFragmentManager().popBackStackImmediate();
                }
            });
        }
    }





    void setButtons(){
        Collection<Button> btns = getBottomBtnsList();
        if(btns == null || btns.size() < 1){
            btnsLinearLayout.setVisibility(View.GONE);
        } else {
            btnsLinearLayout.setVisibility(View.VISIBLE);
            // The weight sum equals the button count and each button gets weight 1 with width 0,
            // so with three buttons each takes a third of the row.
            btnsLinearLayout.setWeightSum(btns.size());
            // One LayoutParams instance is shared by all buttons, since every button needs the
            // same width rule.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            for(Button b : btns){
                b.setLayoutParams(p);
                // Buttons are appended to whatever the row already holds, so setButtons is meant
                // to run once per created view.
                btnsLinearLayout.addView(b);
            }
        }


    }

}
