// Stand-in for the Google Play Billing library (com.android.billingclient:billing 3.x); no billing service.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
