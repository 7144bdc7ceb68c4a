package com.galvano.platform.billing.model;

import java.util.List;

/** The purchases a store still holds for the user, to be restored. */
public class IabInventory {
    private final List<APurchase> mPurchases;

    public IabInventory(List<APurchase> purchases) {
        mPurchases = purchases;
    }

    public List<APurchase> getPurchases() {
        return mPurchases;
    }
}
