package eu.jalvirix.hiengage.vfd.interfaces;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Interface implemented by activities/fragments that need a reference
 * to an initialized {@link BillingProcessor} object for accessing the
 * app inside purchases
 *
 */
public interface IPurchaseProvider {

	public void setBillingProcessor(BillingProcessor billingProcessor);
	
	public void stopBillingProcessor();
	
}
