/*
 * Turns each store command into its JSON text. build puts the command's method name under method
 * and the collected params under param. params supplies appid and product_id, which three of the
 * commands share.
 */
package com.galvano.platform.billing.pg.oneStore.v4.helper;

import com.galvano.platform.billing.pg.oneStore.v4.pdu.Command;

import java.util.Arrays;

import org.json.JSONArray;

/** Writes the store's command JSON: {"method": ..., "param": {"appid", "product_id": [...], "action"}}. */
public class CommandBuilder {
    public String requestProductInfo(String appId) {
        // Product info needs only appid, so this skips params and writes no product_id key.
        return build(Command.request_product_info, new ParamsBuilder().put("appid", appId));
    }

    public String requestPurchaseHistory(String appId, String[] productIds) {
        return build(Command.request_purchase_history, params(appId, productIds));
    }

    public String chnageProductProperties(String appId, String action, String[] productIds) {
        return build(Command.change_product_properties, params(appId, productIds).put("action", action));
    }

    public String checkPurchasability(String appId, String[] productIds) {
        return build(Command.check_purchasability, params(appId, productIds));
    }

    private ParamsBuilder params(String appId, String[] productIds) {
        // Arrays.asList needs a non-null productIds array; an empty array yields an empty
        // product_id array.
        return new ParamsBuilder().put("appid", appId).put("product_id", new JSONArray(Arrays.asList(productIds)));
    }

    private String build(Command command, ParamsBuilder param) {
        return new ParamsBuilder().put("method", command.method()).put("param", param.toJSONObject()).build();
    }
}
