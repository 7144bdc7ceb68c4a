/*
 * Pairs the request item a purchase came from with the store's reply values: identifier, txid and
 * receipt. All fields are fixed at construction and read back through getters.
 */
package com.galvano.platform.billing.pg.oneStore.v4.model;

import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;

/** A paid OneStore purchase: the request item with the store's identifier, txid and receipt. */
public class OneStroePurchase extends APurchase {
    private final ARequestItem mRequestItem;
    private final String mIdentifier;
    private final String mTxid;
    private final String mReceipt;

    public OneStroePurchase(ARequestItem requestItem, String identifier, String txid, String receipt) {
        mRequestItem = requestItem;
        mIdentifier = identifier;
        mTxid = txid;
        mReceipt = receipt;
    }

    @Override
    public String getProductId() {
        // Delegates to the wrapped request item instead of keeping its own copy of the product id,
        // so it needs that item to be non-null.
        return mRequestItem.getProductId();
    }

    public ARequestItem getRequestItem() {
        return mRequestItem;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTxid() {
        return mTxid;
    }

    public String getReceipt() {
        return mReceipt;
    }
}
