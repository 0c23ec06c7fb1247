/*
 * Stand-in for Google Play Billing, which no reachable registry serves: the answer to a connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
