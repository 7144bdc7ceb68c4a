// Stand-in for the OneStore IAP SDK v4 `IapPlugin` (not the real SDK): a billing service kept in memory.
// Products come from the catalogue given through putProduct (per app id). Every purchase is answered UNPAID
// (result code CODE_UNPAID) unless a test calls setPaymentSucceedsForTest(true); then the payment is made and
// the reply carries identifier, txid and receipt. Commands are parsed from their JSON
// {"method": ..., "param": {"appid", "product_id": [...], "action"}}. Replies come later on the main thread.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
    public static final String CODE_SUCCESS = "0000";
    /** Result code of a purchase the buyer did not pay. */
    public static final String CODE_UNPAID = "9100";
    /** Codes this stand-in passes to onError. */
    public static final String ERR_BAD_REQUEST = "-1";
    public static final String ERR_UNKNOWN_APP = "-2";
    public static final String ERR_UNKNOWN_PRODUCT = "-3";

    /** Every call received, in order (for tests and prints). */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Map<String, JSONObject>> sCatalogue = new HashMap<>();
    /** "appId/productId" of each paid purchase not yet consumed. */
    private static final List<String> sOwned = new ArrayList<>();
    private static final AtomicInteger sNextId = new AtomicInteger();
    private static boolean sPaymentSucceeds;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExited;

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String identifier, String code, String message);
    }

    /** Adds (or replaces) a product of the app's catalogue. */
    public static synchronized void putProduct(String appId, String productId, String name, int price, String kind, int validity) {
        try {
            sCatalogue.computeIfAbsent(appId, k -> new LinkedHashMap<>()).put(productId, new JSONObject().put("id", productId)
                    .put("name", name).put("price", price).put("kind", kind).put("validity", validity));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own switch: true makes the later payments succeed (false by default: every purchase is unpaid). */
    public static synchronized void setPaymentSucceedsForTest(boolean succeeds) {
        sPaymentSucceeds = succeeds;
    }

    /** Forgets the catalogue, the purchases, the calls and the payment switch. */
    public static synchronized void reset() {
        sCatalogue.clear();
        sOwned.clear();
        calls.clear();
        sPaymentSucceeds = false;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        calls.add("getPlugin " + mode);
        return new IapPlugin();
    }

    public void exit() {
        calls.add("exit");
        mExited = true;
    }

    /** The request's identifier (the answer comes later), or null once this plugin has exited. */
    public String sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        calls.add("payment " + params.getAppId() + " " + params.getProductId() + " " + params.getTid());
        if (mExited) {
            return null;
        }
        String id = "req-" + sNextId.incrementAndGet();
        answer(id, callback, () -> {
            JSONObject product = product(params.getAppId(), params.getProductId());
            if (!sPaymentSucceeds) {
                return result(CODE_UNPAID, "The payment was not made");
            }
            String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
            String receipt = new JSONObject().put("appid", params.getAppId()).put("product_id", params.getProductId())
                    .put("tid", params.getTid()).put("txid", txid).put("price", product.getInt("price")).toString();
            sOwned.add(params.getAppId() + "/" + params.getProductId());
            return result(CODE_SUCCESS, "Paid").put("txid", txid)
                    .put("receipt", Base64.encodeToString(receipt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        });
        return id;
    }

    /** A Bundle with "req.id", "req.rescode", "req.resmsg" (the answer comes later), or null once exited. */
    public Bundle sendCommandRequest(String json, RequestCallback callback) {
        calls.add("command " + json);
        if (mExited) {
            return null;
        }
        String id = "req-" + sNextId.incrementAndGet();
        answer(id, callback, () -> {
            JSONObject command = new JSONObject(json);
            JSONObject param = command.getJSONObject("param");
            String appId = param.getString("appid");
            String method = command.getString("method");
            JSONArray products = new JSONArray();
            if ("request_product_info".equals(method)) {
                for (JSONObject product : catalogue(appId).values()) {
                    products.put(product);
                }
            } else if (Arrays.asList("request_purchase_history", "change_product_properties", "check_purchasability").contains(method)) {
                JSONArray ids = param.getJSONArray("product_id");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject product = product(appId, ids.getString(i));
                    String owned = appId + "/" + ids.getString(i);
                    if ("request_purchase_history".equals(method) && !sOwned.contains(owned)) {
                        continue;
                    }
                    if ("change_product_properties".equals(method)) {
                        sOwned.remove(owned);
                    }
                    products.put(product);
                }
            } else {
                throw new StoreError(ERR_BAD_REQUEST, "Unknown method: " + method);
            }
            return result(CODE_SUCCESS, "Success").put("product", products);
        });
        Bundle req = new Bundle();
        req.putString("req.id", id);
        req.putString("req.rescode", CODE_SUCCESS);
        req.putString("req.resmsg", "Request accepted");
        return req;
    }

    private interface Work {
        JSONObject run() throws JSONException, StoreError;
    }

    private static final class StoreError extends Exception {
        final String code;

        StoreError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Works the request out now and posts its answer to the main thread. */
    private void answer(String id, RequestCallback callback, Work work) {
        Runnable delivery;
        try {
            JSONObject result;
            synchronized (IapPlugin.class) {
                result = work.run();
            }
            IapResponse response = new IapResponse(new JSONObject().put("identifier", id).put("result", result).toString());
            delivery = () -> callback.onResponse(response);
        } catch (StoreError e) {
            delivery = () -> callback.onError(id, e.code, e.getMessage());
        } catch (JSONException e) {
            delivery = () -> callback.onError(id, ERR_BAD_REQUEST, "Bad request: " + e.getMessage());
        }
        mHandler.post(delivery);
    }

    private static Map<String, JSONObject> catalogue(String appId) throws StoreError {
        Map<String, JSONObject> products = sCatalogue.get(appId);
        if (products == null) {
            throw new StoreError(ERR_UNKNOWN_APP, "Unknown app id: " + appId);
        }
        return products;
    }

    private static JSONObject product(String appId, String productId) throws StoreError {
        JSONObject product = catalogue(appId).get(productId);
        if (product == null) {
            throw new StoreError(ERR_UNKNOWN_PRODUCT, "Unknown product: " + productId);
        }
        return product;
    }

    private static JSONObject result(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
