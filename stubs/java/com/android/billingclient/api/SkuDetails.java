// Stand-in for the Google Play Billing library (com.android.billingclient:billing 3.x); no billing service.
// Built by the stand-in BillingClient from a requested sku id (no store listing: description = id).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return sku;
    }
}
