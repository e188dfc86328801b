// Stand-in for the Google Play Billing library (com.android.billingclient:billing 3.x); no billing service.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
