/*
 * Stand-in for Google Play Billing, which no reachable registry serves: the answer to a product look-up.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
