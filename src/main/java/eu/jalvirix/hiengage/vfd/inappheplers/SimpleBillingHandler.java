/*
 * Base for billing listeners: each IBillingHandler callback has an empty body, so a purchase,
 * restore, error or initialisation that a subclass does not override passes without effect.
 */
package eu.jalvirix.hiengage.vfd.inappheplers;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * A billing handler that ignores every callback; override the ones needed.
 */
public class SimpleBillingHandler implements BillingProcessor.IBillingHandler {

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }
}
