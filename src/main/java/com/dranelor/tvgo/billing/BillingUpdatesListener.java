/*
 * Receives the outcome of the connection started by BillingManager.init: either success or an
 * error text.
 */
package com.dranelor.tvgo.billing;

/**
 * 计费服务连接结果回调
 */
public interface BillingUpdatesListener {

    void onBillingError(String errMsg);

    void onServiceConnectionSuccess();
}
