// Stand-in for the Google Play Billing library (com.android.billingclient:billing 3.x); no billing service.
// Answers unpaid: connection OK, sku details from the requested ids, a purchase flow yields no purchase
// (USER_CANCELED) unless a test has set one with setTestPurchase. Callbacks run on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    //测试用：下一次 startConnection 的应答码、下一次 launchBillingFlow 交付的购买（各用一次）
    private static int testSetupResponse = BillingResponseCode.OK;
    private static Purchase testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the library's builder keeps it to bind to the Play Store
        // billing service.
        return new Builder();
    }

    public static void setTestSetupResponse(int code) {
        testSetupResponse = code;
    }

    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public void startConnection(BillingClientStateListener listener) {
        final int code = testSetupResponse;
        testSetupResponse = BillingResponseCode.OK;
        handler.post(() -> {
            ready = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Billing service unavailable on device."));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList)
            list.add(new SkuDetails(sku));
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = testPurchase;
        testPurchase = null;
        handler.post(() -> {
            if (purchase != null)
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            else
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
        });
        // Launch always answers OK here and shows no purchase screen, whereas the library opens
        // the Play purchase dialog and can report a launch failure in this result.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build never throws, while the library's build rejects a missing listener or a
         * builder on which enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
