/*
 * Lets the user edit their interests. The list shows LoginSignupInterestAdapter rows, and a save
 * button inflated into the buttons frame drives the flow: it stores the selected keys in
 * preferences, sends them to the server together with the stored mail, and then asks the base
 * fragment to return to its parent view.
 */
package eu.jalvirix.hiengage.vfd.fragment.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.LoginSignupInterestAdapter;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

import java.util.List;

public class SettingsInterestsFragment extends FragmentWithTitleAndBackArrow {

    private static final String TAG = SettingsInterestsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int LIST = R.id.vnd_login_signup_interests_list;
    private static final int LAYOUT = R.layout.interests_screen_layout;
    private static final int SAVE = R.id.settings_interests_btn_save;

    ListView list;
    TextView subtitle;
    private LoginSignupInterestAdapter adapter;
    View save;

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.settings_menu_interests);
    }

    @Override
    public int getColor() {
        int c = getResources().getColor(R.color.istituzionale);
        return c;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View root = inflater.inflate(LAYOUT, container, false);

        list = (ListView) root.findViewById(LIST);

        configBtnsActions(getActivity(), root, inflater);

        adapter = new LoginSignupInterestAdapter(getActivity());
        list.setAdapter(adapter);

        return root;
    }

    private void configBtnsActions(final Context cntx, View root, LayoutInflater inflater) {

        int btnFrame = R.id.vnd_login_signup_interests_buttons_frame;
        int btnLayout = R.layout.settings_interests_buttons;

        ViewGroup palceholder = (ViewGroup) root.findViewById(btnFrame);
        // With attachToRoot true, inflate returns the placeholder group itself, so the save button
        // is looked up inside the whole frame.
        View custom = inflater.inflate(btnLayout, palceholder, true);

        save = custom.findViewById(SAVE);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataAndProcedetoHome(cntx);
            }
        });
    }

    private void sendDataAndProcedetoHome(Context cntx) {

        // The keys are read from the adapter at the moment save is tapped, so they reflect the
        // current checked rows.
        List<String> selectedKeys = adapter.getSelectedInterestsKeys();
        PrefsWrapper pw = new PrefsWrapper(cntx);
        String userMail = pw.load("eu.jalvirix.hiengage.vfd.userinfo.mail");
        // Preferences are written before the request is issued, so the local copy is updated
        // whatever the remote call does.
        pw.saveSet("eu.jalvirix.hiengage.vfd.userinfo.interests", selectedKeys);

        // The null third argument passes no listener, so nothing here reacts to the server's
        // response.
        RemoteServices.sendRequest(cntx, ServiceRequest.SendPreferences(userMail, selectedKeys), null);

        // Returns to the parent view as soon as the request has been issued.
        onParentViewRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Google Analytics
        GaSingleton.getInstance(getActivity()).sendScreenView("Modifica Interessi");
    }
}
