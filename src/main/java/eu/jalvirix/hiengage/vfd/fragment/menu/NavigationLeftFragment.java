/*
 * Builds the left navigation drawer. It inflates a layout holding an expandable menu list, a
 * version label and the user's name and profile image, and binds the list through
 * NavigationLeftDrawerMenuAdapter2. Group clicks, child clicks and the profile-name edit view all
 * go through handleItemClick, which forwards the item id to the LeftMenuItemSelection callback
 * captured in onAttach. The fragment registers with the default EventBus when its view is created
 * and unregisters when the view is destroyed, so EventUserInfoUpdated events refresh the header
 * only while rootView exists.
 */
package eu.jalvirix.hiengage.vfd.fragment.menu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventUserInfoUpdated;
import eu.jalvirix.hiengage.vfd.fragment.settings.SettingEditAccountFragment;
import eu.jalvirix.hiengage.vfd.interfaces.LeftMenuItemSelection;
import eu.jalvirix.hiengage.vfd.utils.images.ImageUtils;

/**
 * {@link Fragment} subclass.
 * Use the {@link NavigationLeftFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NavigationLeftFragment extends Fragment {

    private static final String TAG = "NavLeftFrag";
    @LayoutRes
    private static final int LAYOUT = R.layout.navigation_left_fragment;

    /**
     * Set from getActivity() in onCreateView; getAppVersionString and updateRoundImage both read
     * it, so they depend on onCreateView having run first.
     */
    private Context cntx;

    /**
     * The hosting activity as LeftMenuItemSelection; it is null before onAttach, after onDetach,
     * or when the activity does not implement the interface.
     */
    private LeftMenuItemSelection mListener;
    private ExpandableListView navigationExpandableListView;
    private View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NavigationLeftFragment.
     */
    public static NavigationLeftFragment newInstance(String param1, String param2) {
        NavigationLeftFragment fragment = new NavigationLeftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public NavigationLeftFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LAYOUT, container, false);
        cntx = getActivity();
        navigationExpandableListView = (ExpandableListView) rootView.findViewById(R.id.navigationExpandableListView);

        TextView version = (TextView) rootView.findViewById(R.id.left_menu_app_version);
        version.setText(getAppVersionString());

        // The ids handed to the group and child click listeners below come from the adapter bound
        // here.
        NavigationLeftDrawerMenuAdapter2.bind(cntx, navigationExpandableListView);
        navigationExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so a group with a nonzero id is not expanded
                // or collapsed; an id of 0 returns false and the list toggles the group as usual.
                return handleItemClick(id);
            }
        });

        navigationExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return handleItemClick(id);
            }
        });

        // Fills the header name and image from stored user info before any update event arrives.
        updateRoundImage(rootView, null);
        // Paired with the unregister in onDestroyView, which ties event delivery to the lifetime
        // of rootView rather than of the fragment.
        EventBus.getDefault().register(this);

        rootView.findViewById(R.id.settings_profile_name_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile-name edit view reuses the menu path with a fixed id, and its return
                // value is ignored.
                handleItemClick(224L);
            }
        });

        return rootView;
    }

    /**
     * Returns true only when the id is nonzero and a listener is attached; for example, id 0
     * returns false and nothing is forwarded.
     */
    private boolean handleItemClick(final long idOfTheItem) {
        boolean handled = false;
        if ((idOfTheItem != 0) && (mListener != null)) {
            // The Handler is bound to the calling thread's looper, here the UI thread, so the
            // callback runs after the current click dispatch finishes rather than inside it.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    mListener.OnLeftMenuItemSelected((int) idOfTheItem);
                }
            });
            handled = true;
        }
        return handled;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement LeftMenuItemSelection, mListener stays null and
            // every menu click reports as unhandled.
            mListener = (LeftMenuItemSelection) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this for each posted EventUserInfoUpdated while the fragment is registered.
     */
    public void onEvent(EventUserInfoUpdated event) {
        SettingEditAccountFragment.UserInfoHolder userInfo = event.userInfo;
        updateRoundImage(rootView, userInfo.image);
    }

    private void updateRoundImage(View root, String path) {
        // User info is reloaded from storage on each call, so the name and image shown are
        // whatever UserInfoHolder.load returns now.
        SettingEditAccountFragment.UserInfoHolder userInfo = new SettingEditAccountFragment.UserInfoHolder(cntx).load();
        final TextView userName = (TextView) root.findViewById(R.id.settings_profile_name);
        ImageView user_image = (ImageView) root.findViewById(R.id.setting_edit_account_image);

        userName.setText(userInfo.name);

        String imagePath = userInfo.image;

        if (imagePath != null) {
            // A null path, or one of four characters or fewer, leaves the image view unchanged; a
            // five-character path such as a.png is loaded.
            if (imagePath.length() > 4) {
                ImageUtils.setUserProfileImage(getActivity(), user_image, imagePath);
            }
        }
    }

    /**
     * Joins the resource text, a space, the app versionName, then the SDK version in parentheses,
     * so those values give Version 1.2(3.0). If the package lookup fails, the app version part
     * stays empty, giving Version (3.0).
     */
    public String getAppVersionString(){
        String appVersionName = "";
        PackageInfo pInfo = null;
        try {
            pInfo = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String sdkVersionString = HiEngageApplication.getSDKversion();

        String version_text = getResources().getString(R.string.version);

        return version_text +" "+ appVersionName +"("+sdkVersionString+")";
    }
}
