package com.galvano.platform.billing.model;

/** A purchase a store made. */
public abstract class APurchase {
    public abstract String getProductId();
}
