/*
 * Buys the in-app product in a chain of asynchronous billing-client calls. startConnection leads
 * to onBillingSetupFinished, which queries the product details. Those details start the purchase
 * flow, and the flow's outcome arrives in the purchases listener given to the builder. A failure
 * at any step goes to unavailable(), which shows the toast and finishes. The client is built in
 * onCreate and its connection is ended in onDestroy.
 */
package zennotec.launcher.oslauncher;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;

/**
 * Starts the purchase of Constants.SKU_INAPP. Only a purchase that the billing client reports as
 * made sets the prime flag; any other answer shows a toast and finishes.
 */
public class BillingActivity extends AppCompatActivity {

    /**
     * Created in onCreate and shared by every callback below; its connection is ended in
     * onDestroy.
     */
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    // A non-OK code, such as a cancelled flow, and a null list both fall through
                    // to unavailable(); so does a purchase still in the pending state.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && purchase.getProducts().contains(Constants.SKU_INAPP)) {
                                // An unacknowledged purchase is refunded by the store after three days.
                                if (!purchase.isAcknowledged()) {
                                    // The acknowledgement runs asynchronously and its result is
                                    // not waited for, so the flag below is set straight away.
                                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                                    });
                                }
                                // The first matching purchase sets the prime flags and finishes;
                                // the return keeps the unavailable() call below from also running.
                                Constants.setItemPurchased(BillingActivity.this, true);
                                Constants.SHOW_PRIME_OWN = true;
                                finish();
                                return;
                            }
                        }
                    }
                    // Reached when no purchase in the update is a completed purchase of SKU_INAPP.
                    unavailable();
                }).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup fails, the product is never queried.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    unavailable();
                    return;
                }
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(Constants.SKU_INAPP)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();
                billingClient.queryProductDetailsAsync(params, (billingResult1, productDetailsList) -> {
                    // An empty list means the store returned no details for SKU_INAPP, so there is
                    // nothing to launch.
                    if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || productDetailsList.isEmpty()) {
                        unavailable();
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    .build()))
                            .build();
                    // An OK result only means the purchase screen opened; whether the purchase was
                    // made arrives later in the listener set on the builder.
                    BillingResult launchResult = billingClient.launchBillingFlow(BillingActivity.this, flowParams);
                    if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        unavailable();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                unavailable();
            }
        });
    }

    /**
     * Billing callbacks may arrive off the main thread, so the toast and finish are posted to the
     * UI thread; the isFinishing check keeps a second failure, such as a disconnect after an
     * error, from showing another toast.
     */
    void unavailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BillingActivity.this, "Purchase unavailable", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing service connection when the activity goes away, whether it finished
        // after a purchase or after a failure.
        billingClient.endConnection();
    }
}
