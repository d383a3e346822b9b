/*
 * Base fragment that wraps a subclass's content view in a layout with a coloured navigation bar
 * and title, unless hideNavbar was requested. Subclasses supply the title, colour and content
 * through the abstract methods. Tapping the bar calls an OnRequestGoParent callback. That callback
 * is found at attach time on the parent fragment first, then on the activity, or set explicitly
 * with setCallback.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;

public abstract class FragmentWithTitleAndBackArrow extends Fragment {
    @LayoutRes
    private static final int LAYOUT = R.layout.fragment_fragment_with_title_and_back_arrow;
    @IdRes
    private static final int
        TITLE = R.id.subsection_navi_title,
        ARROW_BACK = R.id.subsection_navi_back_arrow,
        CONTAINER = R.id.subsection_content_container,
        NAVBAR = R.id.subsection_navi_bar ;

    private static final String TAG = "FragmentWithTitleAndBackArrow";

    private static final boolean DEBUG = false;

    /**
     * Takes effect only if called before onCreateView.
     */
    protected void hideNavbar(boolean _hide){
        hideNavbar = _hide;
    }
    private boolean hideNavbar = false;


    private String titleCaption;
    private int color;

    private OnRequestGoParent callback;
    private View navbar;

    private ViewGroup contentContainer;
    private TextView titleView;
    protected abstract String getTitle();
    protected abstract int getColor();
    protected abstract View onCreateView(LayoutInflater layoutInflater, ViewGroup container);
    /**
     * Stays null when the navbar is hidden; subclasses test it before looking up views in the
     * frame.
     */
    protected View root;

    /**
     * Subclasses implement the two-argument onCreateView; its view is placed inside the frame's
     * container, and the frame becomes the returned view.
     */
    @Deprecated
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View childView = onCreateView(inflater, container);
        if(!hideNavbar) {
            root = inflater.inflate(LAYOUT, container, false);

            contentContainer = (ViewGroup) root.findViewById(CONTAINER);
            titleView = (TextView) root.findViewById(TITLE);
            navbar = root.findViewById(NAVBAR);

            contentContainer.addView(childView);
            childView = root;


            titleCaption = getTitle();
            color = getColor();

            init(root);
        }

        return childView;
    }

    public void onParentViewRequest(){
        if(callback!=null)
            callback.onParentViewRequest();
    }

    private void init(View root){
        if(titleCaption != null)
            titleView.setText(titleCaption);
        // Calls getColor() again instead of using the cached color field.
        navbar.setBackgroundColor(getColor());

        // The whole bar is clickable, not only the arrow.
        navbar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback!=null)
                            callback.onParentViewRequest();
                }
        });
    }

    /**
     * Works only after onCreateView has built the frame; before that, or with the navbar hidden,
     * titleView is null.
     */
    public void setBackArrowTitle(String _titleCaption){
        titleView.setText((titleCaption = _titleCaption));
    }

    public interface OnRequestGoParent {
        void onParentViewRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the interface takes precedence over the activity.
        Fragment parent = getParentFragment();

        if(parent != null && parent instanceof OnRequestGoParent)
            callback = (OnRequestGoParent) parent;
        else if(activity != null && activity instanceof OnRequestGoParent)
            callback = (OnRequestGoParent) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also clears a callback set through setCallback.
        callback = null;
    }

    /**
     * A callback set before attach is replaced in onAttach when the parent or activity implements
     * the interface.
     */
    public void setCallback(OnRequestGoParent cb){
        callback = cb;
    }


}
