/*
 * Shows a purchase prompt as a dialog fragment nested in a holder class, with buy and skip buttons
 * on an inflated layout. getHeaderView builds the view, wires both buttons and replaces the shared
 * InAppHelper, and both onCreateView and onCreateDialog call it. Skip releases the helper. Buy
 * starts a purchase through the hosting activity when that activity implements PurchaseProvider,
 * and releases the helper from the purchase callback. Both paths then ask the parent
 * LocationContainerMainFragment to reload section 99, which its gotoPage resolves to a tutorial or
 * map page.
 */
package eu.jalvirix.hiengage.vfd.fragment.inappp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.inappheplers.PurchaseProvider;

public class ExperienceInAppPromt2
{
    private static final boolean DEBUG = false;

    public static class PromtImAppPurchase extends DialogFragment {
        private InAppHelper inApphelper;

        /**
         * getHeaderView calls this with the freshly inflated layout before any button is wired;
         * its body is empty, so the layout's own text is shown.
         */
        void fillText(View v) {

        }

        /**
         * Each call inflates a new view and stores a new helper in inApphelper. The click
         * listeners read that field when they run, so they always use the helper from the latest
         * call.
         */
        public View getHeaderView() {
            View r = View.inflate(getActivity(), R.layout.location_experience_pay_get_content, null);
            fillText(r);

            View buy = r.findViewById(R.id.buy);
            View skip = r.findViewById(R.id.skip);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The helper is released before the parent page changes, because skipping ends
                    // this prompt's use of it.
                    inApphelper.release();
                    skipOrDismiss();

                }
            });

            // The helper is created after the skip listener is attached, but that is harmless: a
            // click can only arrive after this method returns, and by then the field is set.
            inApphelper = new InAppHelper(getActivity());
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A host activity that does not implement PurchaseProvider gets no purchase
                    // attempt, but the click still falls through to the page reload below.
                    if (getActivity() instanceof PurchaseProvider) {

                        inApphelper.buy((PurchaseProvider) (getActivity()), new Runnable() {
                            @Override
                            public void run() {
                                // The release is deferred into the buy callback so the helper
                                // stays alive while the purchase flow runs.
                                inApphelper.release();
                            }
                        });

                    }

                    // This runs as soon as buy has been called and does not wait for the callback
                    // above.
                    skipOrDismiss();
                }
            });

            return r;
        }

        public View gr() {
            return getHeaderView();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = getHeaderView();
            return v;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(getHeaderView());
            Dialog dialog = builder.create();
            return dialog;
        }

        /**
         * Passes the sentinel 99, which gotoPage maps to section 4, 3 or 5. A ClassCastException
         * from a parent of another type is printed and swallowed, so the click then does nothing
         * further.
         */
        private void skipOrDismiss() {
            try {
                ((LocationContainerMainFragment) getParentFragment()).pageReloadRequest(99);

            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
