/*
 * Copies a JSON object's top-level entries into a HashMap.
 */
package com.galvano.platform.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {
    /** The object's top-level entries; nested objects and arrays stay JSON values. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        final Map<String, Object> map = new HashMap<>();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            // get cannot miss, since each key comes from the object itself; a JSON null stays the
            // JSONObject.NULL marker, not Java null.
            map.put(key, json.get(key));
        }
        return map;
    }
}
