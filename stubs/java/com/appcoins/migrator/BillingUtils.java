/*
 * Stand-in for the AppCoins migrator's BillingUtils, which no reachable registry serves: names the
 * store package that store intents are sent to.
 */
package com.appcoins.migrator;

public class BillingUtils {

    public static String getBillingServicePackageProxy() {
        return "com.android.vending";
    }
}
