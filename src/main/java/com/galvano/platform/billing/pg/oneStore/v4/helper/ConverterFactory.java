package com.galvano.platform.billing.pg.oneStore.v4.helper;

import com.galvano.platform.billing.pg.oneStore.v4.pdu.Response;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the store's reply text into a Response (every store reply is one). */
public class ConverterFactory {
    private static final String TAG = JoypleUtil.GetClassTagName(ConverterFactory.class);

    public interface Converter {
        /** The reply as a Response, or null when it is not one. */
        <T> T fromJson(String json);
    }

    private static final Converter CONVERTER = new Converter() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> T fromJson(String json) {
            try {
                return (T) new Response(new JSONObject(json));
            } catch (JSONException e) {
                JoypleLogger.d(TAG + "fromJson : " + e);
                return null;
            }
        }
    };

    public static Converter getConverter() {
        return CONVERTER;
    }
}
