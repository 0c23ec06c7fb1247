/*
 * Stand-in for Google Play Billing, which no reachable registry serves: the answer of a billing call.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public int getResponseCode() {
        return responseCode;
    }
}
