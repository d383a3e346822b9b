/*
 * Shows a stand-alone purchase prompt dialog whose buy and skip buttons both end by dismissing it.
 * getHeaderView inflates the layout, wires the buttons and creates the InAppHelper, and
 * onCreateDialog places that view in an AlertDialog. Buy purchases only through a host activity
 * that implements PurchaseProvider, and releases the helper from the purchase callback.
 */
package eu.jalvirix.hiengage.vfd.fragment.inappp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.inappheplers.PurchaseProvider;

public class InAppPromtSimple extends DialogFragment {

    private InAppHelper inApphelper;

    /**
     * Each call stores a new helper in inApphelper. The listeners read the field at click time, so
     * they act on the helper from the latest call.
     */
    public View getHeaderView() {
        View r = View.inflate(getActivity(), R.layout.location_experience_pay_get_content, null);


        View buy = r.findViewById(R.id.buy);
        View skip = r.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inApphelper.release();
                skipOrDismiss();

            }
        });

        // Assigned after the skip listener is set, but before any click can be delivered.
        inApphelper = new InAppHelper(getActivity());
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() instanceof PurchaseProvider) {

                    // The helper stays alive until the purchase callback releases it, because the
                    // dialog is dismissed right after this call returns.
                    inApphelper.buy((PurchaseProvider) (getActivity()), new Runnable() {
                        @Override
                        public void run() {
                            inApphelper.release();
                        }
                    });

                }

                // Runs even when the activity is not a PurchaseProvider, so the dialog always
                // closes on buy.
                skipOrDismiss();
            }
        });

        return r;
    }

    public View gr() {
        return getHeaderView();
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getHeaderView());
        Dialog dialog =  builder.create();
        return dialog;
    }

    /**
     * Here leaving the prompt simply dismisses the dialog fragment.
     */
    private void skipOrDismiss() {
        dismiss();
    }


}
