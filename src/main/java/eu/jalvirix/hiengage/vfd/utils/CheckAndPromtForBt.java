/*
 * Asks the user to turn Bluetooth on when the device has an adapter and it is off. requestEnableBt
 * checks the default adapter, and only in that case does it show EnableBTDialogue through the
 * activity's fragment manager under the tag "bt_request". The allow button fires the system enable
 * request from the host activity with REQUEST_ENABLE_BT, and the deny button just closes the
 * dialog. A device without an adapter, or one whose adapter is already on, gets no dialog.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import eu.jalvirix.hiengage.vfd.R;

/**
 * Check bluetooth related functionalities
 */
public class CheckAndPromtForBt {

    /**
     * Request code passed to startActivityForResult. The host activity's onActivityResult receives
     * it together with the user's answer.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Opens the dialog for enabling BT
     */
    public static void requestEnableBt(Activity cntx) {
        // Get local Bluetooth adapter
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean blueToothAvailable = mBluetoothAdapter != null;
        // If the adapter is null, then Bluetooth is not supported
        if (blueToothAvailable
                && !mBluetoothAdapter.isEnabled()) {
            new EnableBTDialogue().show(cntx.getFragmentManager(), "bt_request");
        }
    }


    /**
     * EnableBtDialogue
     */
    public static class EnableBTDialogue extends DialogFragment {

        /**
         * String resource IDs for the title, message and two buttons. onCreateDialog reads these
         * fields when it builds the dialog.
         */
        int textTitle = R.string.bluetoot_dialogue_enable_title;
        int textDesc = R.string.bluetoot_dialogue_enable_desc;
        int textAllow = R.string.bluetoot_dialogue_enable_allow;
        int textDeny = R.string.bluetoot_dialogue_enable_deny;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context cntx = getActivity();
            TypedValue typedValue = new TypedValue();
            cntx.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);

            // Alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title and message come from the fields above, and the launcher mipmap is used as
            // the icon.
            builder
                    .setMessage(textDesc)
                    .setTitle(textTitle)
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(textAllow, new DialogInterface.OnClickListener() {
                        // On ok ask for bt
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Set cancelable so that if you close without changing anything
                            // you get asked again
                            setCancelable(true);
                            // The system prompt's result goes to the host activity, not to this
                            // fragment, because startActivityForResult is called on getActivity().
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        }
                    })
                    .setNegativeButton(textDeny, null);
            return builder.create();
        }
    }


}
