/*
 * Wraps one Play Billing client behind a static instance. init builds the client with this object
 * as purchase listener, starts the connection and reports the outcome to a BillingUpdatesListener.
 * Product queries and the purchase flow go straight to the client. Completed purchase updates are
 * passed one by one to a PaySuccessListener from onPurchasesUpdated. getInstance returns null
 * until init has run.
 */
package com.dranelor.tvgo.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Google Play 计费：连接服务、查询商品、发起购买
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static BillingManager instance;

    private final BillingClient mBillingClient;
    private PaySuccessListener mPaySuccessListener;

    /**
     * 购买成功回调
     */
    public interface PaySuccessListener {
        void onPaySuccess(Purchase purchase);
    }

    private BillingManager(Activity activity) {
        // The billing library requires enablePendingPurchases before build; this object receives
        // every purchase update.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * 创建实例并连接计费服务
     */
    public static void init(Activity activity, BillingUpdatesListener listener) {
        // Each call replaces the previous instance and its client.
        instance = new BillingManager(activity);
        // Connecting is asynchronous, so queries and purchases should wait for
        // onServiceConnectionSuccess or check isServiceConnected.
        instance.mBillingClient.startConnection(billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onServiceConnectionSuccess();
            } else {
                // The message carries the numeric response code and the library's debug text.
                listener.onBillingError("Billing setup failed, code: " + billingResult.getResponseCode()
                        + ", " + billingResult.getDebugMessage());
            }
        });
    }

    public static BillingManager getInstance() {
        return instance;
    }

    public boolean isServiceConnected() {
        // isReady is false before setup finishes and after the service disconnects.
        return mBillingClient.isReady();
    }

    /**
     * 查询应用内商品详情
     */
    public void queryInAppSkuList(List<String> skuList, SkuDetailsResponseListener listener) {
        // Only one-time in-app products are queried; results arrive later on the given listener.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * 发起购买，结果在 onPurchasesUpdated
     */
    public void initiatePurchaseFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Success, cancellation and errors are reported later to onPurchasesUpdated.
        mBillingClient.launchBillingFlow(activity, params);
    }

    public void setPaySuccessListener(PaySuccessListener listener) {
        mPaySuccessListener = listener;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates that are not OK, a null list or a missing listener are dropped; otherwise each
        // purchase in the list triggers onPaySuccess.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                && mPaySuccessListener != null) {
            for (Purchase purchase : purchases)
                mPaySuccessListener.onPaySuccess(purchase);
        }
    }
}
