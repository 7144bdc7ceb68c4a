/*
 * Parses a store reply into fixed public fields inside the constructors. Response reads identifier
 * and result, and Result reads the status fields and builds one Product per array element. Only
 * the result object and its code are required: getJSONObject and getString throw JSONException
 * when they are missing, and ConverterFactory turns that exception into null.
 */
package com.galvano.platform.billing.pg.oneStore.v4.pdu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A store reply: {"identifier", "result": {"code", "message", "txid", "receipt", "product": [...]}}. */
public class Response {
    public final String identifier;
    public final Result result;

    public Response(JSONObject json) throws JSONException {
        identifier = json.optString("identifier");
        result = new Result(json.getJSONObject("result"));
    }

    public static class Result {
        public final String code;
        public final String message;
        public final String txid;
        public final String receipt;
        /** Empty when the reply has no products. */
        public final List<Product> product = new ArrayList<>();

        Result(JSONObject json) throws JSONException {
            // The one required field of Result; every other field falls back to an empty string.
            code = json.getString("code");
            message = json.optString("message");
            txid = json.optString("txid");
            receipt = json.optString("receipt");
            JSONArray products = json.optJSONArray("product");
            // Because of the null check in the loop condition, an absent product array leaves the
            // list empty; an element that is not an object makes getJSONObject throw.
            for (int i = 0; products != null && i < products.length(); i++) {
                product.add(new Product(products.getJSONObject(i)));
            }
        }
    }

    public static class Product {
        public final String id;
        public final String name;
        /** Whole won. */
        public final int price;
        public final String kind;
        public final int validity;

        Product(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            // optInt gives 0 for a missing or non-numeric price, and the same holds for validity.
            price = json.optInt("price");
            kind = json.optString("kind");
            validity = json.optInt("validity");
        }
    }
}
