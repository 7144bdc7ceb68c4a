package com.galvano.platform.account.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A model read from a server reply; the reply's JSON is kept as is.
 */
public abstract class JoypleObject {
    private final JSONObject mInner;

    protected JoypleObject(JSONObject json) {
        mInner = json;
    }

    public JSONObject getInnerJSONObject() {
        return mInner;
    }

    /**
     * The objects of the array under name, each made by factory; null when there is no such array.
     */
    protected <T> List<T> optList(String name, Function<JSONObject, T> factory) {
        final JSONArray array = mInner.optJSONArray(name);
        if (array == null) {
            return null;
        }
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = array.optJSONObject(i);
            list.add(factory.apply(item == null ? new JSONObject() : item));
        }
        return list;
    }
}
