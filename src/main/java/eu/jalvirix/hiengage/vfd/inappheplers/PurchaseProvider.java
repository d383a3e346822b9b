package eu.jalvirix.hiengage.vfd.inappheplers;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.anjlab.android.iab.v3.BillingProcessor;

import eu.jalvirix.hiengage.vfd.interfaces.IPurchaseProvider;

/**
 * Activity base that holds the billing processor of a running purchase: the purchase flow's
 * activity result goes to it first, and it is released with the activity.
 */
public class PurchaseProvider extends ActionBarActivity implements IPurchaseProvider {

    private BillingProcessor billingProcessor;

    @Override
    public void setBillingProcessor(BillingProcessor billingProcessor) {
        this.billingProcessor = billingProcessor;
    }

    @Override
    public void stopBillingProcessor() {
        if (billingProcessor != null)
            billingProcessor.release();
        billingProcessor = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing processor handles stop here.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        stopBillingProcessor();
        super.onDestroy();
    }
}
