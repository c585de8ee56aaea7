// Stand-in for the billing library's flow parameters (not served): carries nothing.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
