/*
 * Modal dialog announcing a detected beacon: the factory stores the beacon code in the arguments,
 * and onCreateDialog reads it back and builds an uncancelable alert around the view from
 * getHeaderView. That view looks up the message ids tied to the code and joins their titles into a
 * coloured run. It inserts that run into a '#'-split string resource and wires the two buttons.
 * The explore button asks the hosting activity, as a ModalFragmentManager, to show the first
 * message's detail, and both buttons dismiss the dialog.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;

import java.util.ArrayList;
import java.util.List;

import me.torvilin.vfdcustomcell.view.ButtonWithFonts;

public class BeaconDetectedFragment extends DialogFragment {
    private static final String TAG = "BeaconDetectedFragment";
    static String
            ARG_CONTENT = "code";

    /**
     * The code is kept in the arguments bundle, so onCreateDialog can read it again when the
     * system recreates the fragment.
     */
    public static BeaconDetectedFragment getInstance(String beaconId){
        BeaconDetectedFragment fragment = new BeaconDetectedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, beaconId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh view each call; the titles of every message linked to beaconId become one
     * coloured string, for example "A, B" for two messages.
     */
    View getHeaderView(String beaconId){
        View view = View.inflate(getActivity() , R.layout.dialogue_beacon_detected, null);
        ButtonWithFonts btn_allow = (ButtonWithFonts) view.findViewById(R.id.beacons_deteted_btn_explore);
        ButtonWithFonts btn_deny = (ButtonWithFonts) view.findViewById(R.id.beacons_deteted_btn_dont);
        TextView
                caption = (TextView) view.findViewById(R.id.beacons_deteted_header_title);

        int color = getResources().getColor(R.color.location);

        String
                msgId = null,
                operaname2 = "";
        List<String> ids = null;
        try {
            if (msgId != null) {
            HiEngageMessage msg =
                DbMesgHandler
                    .getInstance(getActivity())
                    .getMessageByID(msgId);

            msg.getTitle();
            }

            // Lookup failures are caught below, leaving operaname2 empty so the caption shows only
            // the surrounding text.
            ids = DbMesgHandler.getInstance(getActivity())
                        .getIdMsgByCode(beaconId);

            List<String> titles = new ArrayList<>();
            for(String id: ids)
                titles.add(DbMesgHandler
                    .getInstance(getActivity())
                    .getMessageByID(id)
                    .getTitle());

        operaname2 =
                TextUtils.join(", ", titles);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The explore button opens only the first id, even when several titles are shown.
        final String msgIdFinal = ids.get(0);

        SpannableString beaconNumber = new SpannableString(operaname2);
        beaconNumber.setSpan(new ForegroundColorSpan(color), 0, beaconNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString beaconLocation = new SpannableString("");
        beaconLocation.setSpan(new ForegroundColorSpan(color), 0, beaconLocation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The resource must contain a '#' so that split yields at least two parts; the coloured
        // titles go between parts[0] and parts[1].
        String text = getResources().getString(R.string.beacon_deteted_text);
        String[] parts = text.split("#");
        SpannedString
                spanned = (SpannedString) TextUtils.concat(parts[0],beaconNumber, parts[1], beaconLocation);

        caption.setText(spanned);

        btn_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity();
                try {
                    // If the host activity does not implement ModalFragmentManager, the cast
                    // fails, and the catch still lets the dialog be dismissed.
                    ModalFragmentManager m = (ModalFragmentManager) getActivity();
                    m.showPOIDetail(msgIdFinal);

                } catch (ClassCastException cce){
                    cce.printStackTrace();
                }
                dismiss();
            }
        });
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // getDialog() already exists here because onCreateDialog runs before onCreateView; 0.9
        // darkens almost all of the screen behind the dialog.
        getDialog().getWindow().setDimAmount(0.9f);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String beaconId = getArguments().getString(ARG_CONTENT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setView(getHeaderView(beaconId))
                .setCancelable(false);

        return builder.create();
    }
}
