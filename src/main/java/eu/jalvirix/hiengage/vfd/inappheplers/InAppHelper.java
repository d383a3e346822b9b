/*
 * Wraps in-app billing for one fixed product and a persisted flag recording that the user was in
 * the Duomo. getPurchaseInfo answers at once, always with purchased true, an empty price and the
 * flag from getVisited. buy builds a BillingProcessor whose init callback starts the purchase and
 * whose purchase callback releases it, clears it from the provider, runs the success task and
 * posts EventPurchaseComplete.
 */
package eu.jalvirix.hiengage.vfd.inappheplers;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.lib.messages.utils.SysPrefsHolder;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventPurchaseComplete;

public class InAppHelper {
	
	public interface OnClinetReady{
		void clientRedy();
	}

	public static class Info{
		public String price = null;
		public boolean purchased = false;
		public boolean visited = false;
	}
	
	public interface OnInfoReady{
		void onInfoReady(Info info);
	}
	
	private static final String productId = "veneranda_in_app_test_item_001";
	private static final String KEY = "YOUR_PLAY_LICENSE_KEY";
	
	private final static String PREFS_WAS_IN_DUOMO = "VFD_WAS_IN_DUOMO"; //boolean key to indicate that the user was in the Duomo
	
	private final static boolean DEBUG = false, BYPASS_PURCHASE = true, BYPASS_INAPP = false;
	
	
	/**
	 * Null until the preference is first read; afterwards it caches the flag.
	 */
	private Boolean visited = null;
	
	private Context cntx;
	
	BillingProcessor billingProcessor;
	
	
	public InAppHelper(Context cntx)
	{
		this.cntx = cntx;
	}
	
	/**
	 * Calls release on the billing processor (if it is instantiated)
	 */
	public void release(){
		// Calling this before buy does nothing, as the processor is created there.
		if (billingProcessor != null)
			billingProcessor.release();
	}
	
	
	/**
	 * Reports the purchase info to the callback; the item is always reported as purchased
	 */
	public void getPurchaseInfo(OnInfoReady cb){

		final Info info = new Info();

		info.purchased = true;
		info.visited = getVisited();
		info.price = "";
		cb.onInfoReady(info);
	}


	public void buy(final PurchaseProvider activity, final Runnable onSucess) {
		if(!BYPASS_INAPP) {
			billingProcessor = new BillingProcessor(cntx, KEY, new SimpleBillingHandler() {
				@Override
				public void onBillingInitialized() {
					billingProcessor.purchase(activity, productId);
				}

				@Override
				public void onProductPurchased(String productId, TransactionDetails details) {
					billingProcessor.release();
					activity.setBillingProcessor(null);
					// Any exception from the success task is swallowed, so the completion event is
					// still posted.
					try {
						if (onSucess != null)
							onSucess.run();
					} catch (Exception e) {
					}
					EventBus.getDefault().post(new EventPurchaseComplete());
				}
				
			});
			activity.setBillingProcessor(billingProcessor);

		}
	}
	
	
	private boolean getVisited()
	{
		if (VFDApplication.unlockedExperience) {
			visited = true;
		} else if (visited == null)
			visited = SysPrefsHolder.getBool(cntx, PREFS_WAS_IN_DUOMO, DEBUG);
		return visited;
	}
	
	
	public void setVisited(boolean visited)
	{
		this.visited = visited;
		SysPrefsHolder.putBool(cntx, PREFS_WAS_IN_DUOMO, visited);
	}
	
	public void setVisited()
	{
		this.visited = true;
		SysPrefsHolder.putBool(cntx, PREFS_WAS_IN_DUOMO, true);
	}


	/**
	 * Writes only the preference, so instances that already cached the flag keep their old value.
	 */
	public static void setVisited(Context cntx)
	{
		SysPrefsHolder.putBool(cntx, PREFS_WAS_IN_DUOMO, true);
	}
	
}
