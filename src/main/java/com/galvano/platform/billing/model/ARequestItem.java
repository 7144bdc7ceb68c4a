package com.galvano.platform.billing.model;

/** What the game asks a store to sell. */
public abstract class ARequestItem {
    public abstract String getProductId();

    public abstract String getPaymentKey();
}
