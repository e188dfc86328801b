// Stand-in for the Google Play Billing library (com.android.billingclient:billing 3.x); no billing service.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        /**
         * The sku details are dropped here, unlike the library, where the built params carry them
         * to the purchase flow.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
