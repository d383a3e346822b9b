/*
 * Test activity for in-app billing and beacon emulation. onCreate builds a BillingProcessor with a
 * BillingHandler and wires two buttons. The purchase button starts a purchase of productId, and
 * the result comes back through onActivityResult to the processor and then to the handler, which
 * writes the outcome into text views. Once billing is initialized, the handler shows the product's
 * price and purchase state. The emulator button posts a timed series of EventCodeSeen events on
 * the default EventBus, and onDestroy releases the processor.
 */
package eu.jalvirix.hiengage.vfd.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;

public class InAppActivityTest extends Activity {

    /**
     * Created in onCreate and shared by the button handlers, the BillingHandler callbacks and
     * onDestroy, so nothing may use it before onCreate has run.
     */
    BillingProcessor bp;

    private String KEY = "YOUR_PLAY_LICENSE_KEY";
    private String productId = "veneranda_in_app_test_item_001";
    private String testProductId = "android.test.purchased";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_dummy_inapp);
        bp = new BillingProcessor(this, KEY, new BillingHandler());

        btn();
        enulateBeacons();
    }

    private void enulateBeacons() {
        findViewById(R.id.beacon_emulator_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The events are posted from a separate thread so that the sleeps below never
                // block the UI thread.
                new Thread( new Runnable() { @Override public void run() {

                    try { Thread.sleep(5_000); } catch (InterruptedException e) { e.printStackTrace(); }
                    // The first post comes after 5 seconds; the loop then posts 22 codes,
                    // "m20b101" through "m20b122", 3 seconds apart, so a run lasts about 71
                    // seconds.
                    for (int i = 101; i < 123; i++) {
                        EventBus.getDefault().post(new EventCodeSeen("m20b"  + i, 4));
                        try { Thread.sleep(3_000); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                } }   ).start();
            }
        });
    }

    void btn() {
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase(productId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the processor claims are consumed there; only the rest reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

    }


    void purchase(String productId) {
        bp.purchase(this, productId);
    }

    void ll() {
        bp.loadOwnedPurchasesFromGoogle();
        SkuDetails purchaseListingDetails = bp.getPurchaseListingDetails(productId);
    }


    @Override
    public void onDestroy() {
        // bp stays null if onCreate never reached the assignment, so the check keeps teardown from
        // throwing; the processor is released before the superclass teardown runs.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    public class BillingHandler implements BillingProcessor.IBillingHandler {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            PurchaseInfo purchaseInfo = details.purchaseInfo;

            TextView t = (TextView)findViewById(R.id.text3);
            t.setText(purchaseInfo.signature);
            PurchaseInfo.ResponseData responseData = purchaseInfo.parseResponseData();
            // The second setText replaces the signature, so text3 ends up showing
            // "productId-STATE".
            t.setText(responseData.productId + "-" + responseData.purchaseState.name());
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onBillingInitialized() {

            // Owned purchases are reloaded first so that the transaction lookup below reflects the
            // store's current state.
            bp.loadOwnedPurchasesFromGoogle();

            SkuDetails details = bp.getPurchaseListingDetails(productId);

            String text = details != null ? details
            .priceText : "";//this is the google play in app price

            TransactionDetails tad = bp.getPurchaseTransactionDetails(productId);
            if (tad != null) {
                PurchaseInfo pi = tad.purchaseInfo;
                int purchaseState = pi.parseResponseData().purchaseState.compareTo(PurchaseInfo.PurchaseState.PurchasedSuccessfully);
                String name = pi.parseResponseData().purchaseState.name();
                // The state name is appended directly to the price, so a price text of "1.00" with
                // state PurchasedSuccessfully gives "1.00PurchasedSuccessfully"; with no details
                // and no transaction, text1 reads " state NONE".
                text += name;
            } else
                text += " state NONE";

            TextView t = (TextView)findViewById(R.id.text1);

            t.setText(text);
            TextView t2 = (TextView)findViewById(R.id.text2);

            // text2 falls back to the fixed message when the listing details or their price text
            // are missing.
            if (details != null && details.priceText != null)
                t2.setText( details
                    .priceText );
            else  t2.setText( "price not avalable" );
        }

    }
}
