/*
 * Collects key-value pairs in insertion order and turns them into a JSONObject or its text. put
 * returns the builder so calls can chain.
 */
package com.galvano.platform.billing.pg.oneStore.v4.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Collects named values and writes them as one JSON object. */
public class ParamsBuilder {
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public ParamsBuilder put(String key, Object value) {
        // A repeated key replaces the earlier value.
        mParams.put(key, value);
        return this;
    }

    public JSONObject toJSONObject() {
        return new JSONObject(mParams);
    }

    public String build() {
        return toJSONObject().toString();
    }
}
