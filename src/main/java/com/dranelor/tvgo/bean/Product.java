/*
 * Plain data holder for one product: id, price, code, name, creation time, status, days and
 * optional Play Billing SkuDetails.
 */
package com.dranelor.tvgo.bean;

import com.android.billingclient.api.SkuDetails;

public class Product {
    public int id;//id
    public double price;//价格
    public String code;
    public String name;
    public String createTime;
    public int status;
    public int days;
    public SkuDetails skuDetails;
}
