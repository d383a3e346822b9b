/*
 * Fetches a server text by type and shows it in a dialog. popupIfConnected sends a GET request to
 * KGroupServerResponse.getUrl(type, null). On a good response it adds a CathedralInfoDialogue
 * through the given FragmentManager, passing the raw response string as an argument.
 * onCreateDialog parses that string into a KGroupServerResponse and shows its title, plus its body
 * rendered by Utils.getSpannable, with an OK button.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.model.KGroupServerResponse;
import eu.jalvirix.hiengage.vfd.net.NetworkHelper;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class CathedralInfoDialogue extends DialogFragment {

    /**
     * Argument key for the raw JSON response string that getInstance stores and onCreateDialog
     * reads back.
     */
    private static final String ARG_CONTENT = "content";
    private static final int POPUP_LAYOUT = R.layout.location_cathedral_popup;

    /**
     * Parsed response, set in onCreateDialog; it is recreated from the arguments every time the
     * dialog is built.
     */
    KGroupServerResponse obj;



    /**
     * Storing the content in the arguments bundle lets the fragment rebuild its dialog from the
     * same text after being recreated.
     */
    public static CathedralInfoDialogue getInstance(String content) {
        CathedralInfoDialogue f = new CathedralInfoDialogue();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context cntx = getActivity();
        TypedValue typedValue = new TypedValue();
        cntx.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);

        // A missing argument yields the empty string as the input to fromJson.
        String jsonFormattedText = getArguments().getString(ARG_CONTENT, "");
        obj = KGroupServerResponse.fromJson(jsonFormattedText);
        String title = obj.title;
        String text = obj.body;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button has a null listener, so a tap only closes the dialog.
        builder.setTitle(title)
                .setView(createView(text))
                .setPositiveButton(R.string.ok, null);

        return builder.create();
    }

    /**
     * Inflates the popup layout without a parent and sets the body as spannable text on its
     * TextViewWithFonts.
     */
    private View createView(String text) {

        View popup = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.location_cathedral_popup, null, false);

        TextViewWithFonts txt = (TextViewWithFonts) popup.findViewById(R.id.location_cathedral_popup_text);
        txt.setText(Utils.getSpannable(text));
        return popup;
    }

    /**
     * The Handler binds to the calling thread's Looper and is passed to NetworkHelper along with
     * 5000 and the callback.
     */
    public static void popupIfConnected(final FragmentManager fm, final int type) {
        Handler hand = new Handler();
            NetworkHelper.sendGetForString(KGroupServerResponse.getUrl(type, null), new NetworkHelper.OnServerResponse() {
                @Override
                public void onResponse(boolean error, String responseString) {
                    // Shows nothing on a network error, on a null body, or once the fragment
                    // manager is destroyed, since adding a fragment there would fail.
                    if (!error && responseString != null && !fm.isDestroyed()) {
                        CathedralInfoDialogue cd = CathedralInfoDialogue.getInstance(responseString);
                        // The tag includes the type, so type 0 and type 1 popups get distinct
                        // tags. commitAllowingStateLoss lets the add go through even if the host
                        // has already saved its state.
                        fm.beginTransaction().add(cd, "CathedralInfoDialogue" + type).commitAllowingStateLoss();
                    }
                }
            }, hand, 5000);
    }
}
