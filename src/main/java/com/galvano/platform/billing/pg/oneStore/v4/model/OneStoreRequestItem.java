/*
 * Holds the three values a OneStore purchase request needs, fixed at construction. Only productId
 * and paymentKey are reachable through ARequestItem, so reading the name needs this concrete type.
 */
package com.galvano.platform.billing.pg.oneStore.v4.model;

import com.galvano.platform.billing.model.ARequestItem;

public class OneStoreRequestItem extends ARequestItem {
    private final String mProductId;
    private final String mProductName;
    private final String mPaymentKey;

    public OneStoreRequestItem(String productId, String productName, String paymentKey) {
        mProductId = productId;
        mProductName = productName;
        mPaymentKey = paymentKey;
    }

    @Override
    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    /** Sent to the store as the transaction id. */
    @Override
    public String getPaymentKey() {
        return mPaymentKey;
    }
}
