/*
 * Runs the same Bluetooth check as CheckAndPromtForBt but shows a custom layout. requestEnableBt
 * shows EnableBTDialogue only when the default adapter exists and is off, and marks it
 * non-cancelable so only its buttons close it. getHeaderView inflates LAYOUT and wires the
 * buttons: allow fires the system enable request from the host activity and then dismisses, and
 * deny only dismisses. onCreateDialog places that view in an AlertDialog, and onCreateView darkens
 * the window behind it.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;

import me.torvilin.vfdcustomcell.view.ButtonWithFonts;

/**
 * Check bluetooth related functionalities
 *
 */
public class CheckAndPromtForBtColored {

    /**
     * Request code that the host activity's onActivityResult receives with the user's answer.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Opens the dialog for enabling Bluetooth
     */
    public static void requestEnableBt(Activity cntx) {
        // Get local Bluetooth adapter
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean blueToothAvailable = mBluetoothAdapter != null;
        // If the adapter is null, then Bluetooth is not supported
        if (blueToothAvailable
                && !mBluetoothAdapter.isEnabled()) {
            DialogFragment df = new EnableBTDialogue();
            // Set on the fragment, which DialogFragment applies to its dialog, so the back key and
            // outside taps do not close it.
            df.setCancelable(false);
            df.show(cntx.getFragmentManager(), "bt_request");
        }
    }

    /**
     * Layout for the dialog body. It must contain ButtonWithFonts views with the allow and deny
     * IDs, or the casts and setOnClickListener calls in getHeaderView fail.
     */
    private static int LAYOUT = R.layout.dialogue_bluetooth_enable_request_colored2;
    /**
     * EnableBtDialogue
     */
    public static class EnableBTDialogue extends DialogFragment {
        /**
         * Builds a fresh view on each call. onCreateDialog calls it once per dialog, so each
         * dialog gets its own buttons bound to this fragment.
         */
        View getHeaderView(){
            // Inflate layout
            View r = View.inflate(getActivity(),LAYOUT,null);
            // Ok btn
            ButtonWithFonts btn_allow = (ButtonWithFonts)r.findViewById(R.id.bluetooth_request_dialogue_btn_allow);
            // Cancel btn
            ButtonWithFonts btn_deny= (ButtonWithFonts)r.findViewById(R.id.bluetooth_request_dialogue_btn_deny);
            // When clicked close dialogue
            btn_deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnableBTDialogue.this.dismiss();
                }
            });
            btn_allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The answer to the system prompt arrives in the host activity's
                    // onActivityResult with REQUEST_ENABLE_BT, not in this fragment.
                    getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    EnableBTDialogue.this.dismiss();
                }
            });
            return r;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The content comes from the view set on the dialog in onCreateDialog, so the view
            // returned here adds nothing to it.
            View v = super.onCreateView(inflater, container, savedInstanceState);
            // The dialog already exists at this point, because DialogFragment builds it before
            // asking for the view. A dim amount of 0.90 darkens the screen behind almost fully, on
            // a scale where 0 means no dimming and 1 means black.
            getDialog().getWindow().setDimAmount(0.90f);
            return v;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Alertdialog
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder
                    .setView(getHeaderView())
                    .setCancelable(false);
            return builder.create();
        }

    }

}
