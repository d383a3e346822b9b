/*
 * Builds an indeterminate progress dialog the user cannot cancel; the caller has to show and later
 * dismiss it.
 */
package eu.jalvirix.hiengage.vfd.views.common;

import android.app.ProgressDialog;
import android.content.Context;

public class Spinner {
    public static ProgressDialog create(Context cntx){
        ProgressDialog pd = new ProgressDialog(cntx);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        return pd;
    }

}
