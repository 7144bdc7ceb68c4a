/*
 * Holds one product as a JSON object, parsed from a string or built from an id, title and
 * whole-won price, and answers the item queries from it. Prices are stored as micros and divided
 * back on read, and fields it does not hold come back as empty strings, zero or a fixed type.
 */
package com.galvano.platform.billing.pg.oneStore.v6.model;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreItemInfo extends AItemInfo {

    private final JSONObject mParsedJson;

    public OneStoreItemInfo(String json) throws JSONException {
        mParsedJson = new JSONObject(json);
    }

    /** OneStore v4: prices are whole won, kept in the same fields (micros, "KRW"). */
    public OneStoreItemInfo(String productId, String title, int price) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("productId", productId);
        fields.put("title", title);
        // The long literal keeps the product in long range: 3000 won gives 3,000,000,000 micros,
        // past the int maximum.
        fields.put("priceAmountMicros", price * 1000000L);
        fields.put("priceCurrencyCode", "KRW");
        mParsedJson = new JSONObject(fields);
    }

    @Override
    public String getProductId() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String getTitle() {
        return mParsedJson.optString("title");
    }

    @Override
    public double getPrice() {
        // A missing amount reads as 0, so the price is 0.0; 3,000,000,000 micros gives 3000.0.
        return mParsedJson.optLong("priceAmountMicros") / 1000000.0;
    }

    @Override
    public String getCurrency() {
        return mParsedJson.optString("priceCurrencyCode");
    }

    @Override
    public String getCurrencySymbol() {
        // An unrecognized currency code makes getInstance throw IllegalArgumentException.
        Currency currency = Currency.getInstance(getCurrency());
        String symbol = currency.getSymbol();

        // getSymbol can return the bare code, so Singapore dollars are shown as S$ instead.
        if ("SGD".equals(symbol)) {
            symbol = "S$";
        }
        return symbol;
    }

    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getDisplayPrice() {
        return getCurrencySymbol() + JoypleUtil.formatPrice(getPrice(), getCurrency());
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public double getRewardBonusPoints() {
        return 0;
    }

    @Override
    public double getRewardPoints() {
        return 0;
    }
}
