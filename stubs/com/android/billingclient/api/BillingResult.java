// Stand-in for the billing library's result (not served): holds a response code.
package com.android.billingclient.api;

public class BillingResult {

    public final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
