/*
 * Connection-error dialog that offers retry and cancel. The static show adds a new instance in a
 * fragment transaction that may commit after state is saved. onCreateDialog then loads the three
 * strings and builds the alert, whose retry button runs the optional runnable before dismissing.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;

import eu.jalvirix.hiengage.vfd.R;

public class DialogueRemoteServerErrorFragment extends DialogFragment {
    private String dialogText;
    private String dialogText_cancel;
    private String dialogText_retry;
    /**
     * Held only in this field, not in the arguments bundle.
     */
    private Runnable runnable;
    /**
     * Needs the fragment attached for getResources, which is why onCreateDialog calls it.
     */
    private void loadStrings() {
        dialogText = getResources().getString(R.string.server_error_dialogue_connection_error);
        dialogText_cancel = getResources().getString(R.string.server_error_dialogue_cancel);
        dialogText_retry = getResources().getString(R.string.server_error_dialogue_retry);
    }
    public static DialogueRemoteServerErrorFragment getInstance(Runnable runnable) {
        DialogueRemoteServerErrorFragment dialog = new DialogueRemoteServerErrorFragment();
        // With a null runnable, retry just dismisses the dialog.
        if (runnable != null) dialog.runnable = runnable;
        return dialog;
    }

    /**
     * Also shows after the host saved its state, as when an answer arrives in the background.
     */
    public static void show(FragmentManager fm, Runnable onRetryRunable) {
        fm.beginTransaction().add(getInstance(onRetryRunable), "DialogueRemoteServerError Fragment").commitAllowingStateLoss();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadStrings();
        Context cntx = getActivity();
        TypedValue typedValue = new TypedValue();
        cntx.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(dialogText)
                .setPositiveButton(dialogText_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (runnable != null) {
                            runnable.run();
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(dialogText_cancel, null);
        return builder.create();
    }
}
