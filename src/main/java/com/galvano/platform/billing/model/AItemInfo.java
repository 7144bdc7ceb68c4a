/*
 * Describes a store product to the game in store-neutral terms. Each store subclass supplies every
 * value, giving prices as double amounts alongside a separate display string and currency fields.
 */
package com.galvano.platform.billing.model;

/** A store's product, as shown to the game. */
public abstract class AItemInfo {
    public abstract String getProductId();

    public abstract String getTitle();

    public abstract double getPrice();

    public abstract String getCurrency();

    public abstract String getCurrencySymbol();

    public abstract double getOriginalPrice();

    public abstract String getDisplayPrice();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getItemType();

    public abstract double getRewardBonusPoints();

    public abstract double getRewardPoints();
}
