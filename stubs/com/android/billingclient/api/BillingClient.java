// Stand-in for the billing library's client (not served): it connects and answers every purchase flow unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    public PurchasesUpdatedListener listener;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup reports OK at once on the calling thread, whereas the library's client binds to
        // the Google Play service and reports later.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    // No product is sold here: the flow ends with ITEM_UNAVAILABLE and no purchases.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public static class Builder {

        public final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }
}
