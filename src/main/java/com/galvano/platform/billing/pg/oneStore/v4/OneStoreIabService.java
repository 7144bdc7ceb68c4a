/*
 * Adapts the IIabService billing interface to the IapPlugin SDK. startIabService creates one
 * static plugin on the UI thread, and the other entry points run their work inside its callback.
 * Product lookups and consumes go through onestoreSendCommand, which builds a JSON command from
 * mAppId and the shared mProductIds array and reports to the static mQueryInventoryListener that
 * requestItemDetails sets. Purchases go through sendPaymentRequest and answer the caller's own
 * callback. Plugin error codes are remapped into negative ranges before they reach callers.
 */
package com.galvano.platform.billing.pg.oneStore.v4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.pg.oneStore.v4.helper.CommandBuilder;
import com.galvano.platform.billing.pg.oneStore.v4.helper.ConverterFactory;
import com.galvano.platform.billing.pg.oneStore.v4.helper.ParamsBuilder;
import com.galvano.platform.billing.pg.oneStore.v6.model.OneStoreItemInfo;
import com.galvano.platform.billing.pg.oneStore.v4.model.OneStoreRequestItem;
import com.galvano.platform.billing.pg.oneStore.v4.model.OneStroePurchase;
import com.galvano.platform.billing.pg.oneStore.v4.pdu.Command;
import com.galvano.platform.billing.pg.oneStore.v4.pdu.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Several interface calls here do no store work: requestPurchase and requestPurchaseHistory answer
 * success with a null payload, and external payment always fails.
 */
public class OneStoreIabService implements IIabService {

    private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService.class);

    // [v4-command] <start>
    private boolean billingEnable;
    /**
     * Makes startIabService answer success at once on later calls; set only after the plugin is
     * obtained, and cleared by stopIabService or a failed getPlugin.
     */
    private boolean sInitialized;
    /**
     * Static, so every instance shares one plugin; isIabServiceInitialized checks this reference,
     * not sInitialized.
     */
    private static IapPlugin mIapPlugin;

    /**
     * Compared with the parsed Response's result code in both the payment and the command
     * callbacks.
     */
    private final String RESPONSE_SUCCESS_CODE = "0000";
    private final Activity mActivity;
    private final String mAppId;
    private String mRequestId;
    /**
     * These four hold the last code and message seen in a plugin callback; they are overwritten on
     * each response and read again only for logging or remapping.
     */
    private int sendPaymentResCode;
    private String sendPaymentResMsg;
    private int sendCommandResCode;
    private String sendCommandResMsg;
    /**
     * Receives every outcome of onestoreSendCommand, including failed consume commands, so it must
     * be set by requestItemDetails before a command's result can be delivered.
     */
    private static IJoypleResultCallback<List<AItemInfo>> mQueryInventoryListener;

    /**
     * Product ids for the next command: requestItemDetails fills it with the whole list and
     * consume with a single id, and makeCommandRequestParams reads it for the history,
     * property-change and purchasability commands.
     */
    private String[] mProductIds;
    private CommandBuilder mBuilder = new CommandBuilder();
    // [v4-command] <end>

    // [v4-command] <start>
    private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
    /**
     * Method names matched by value against the Command enum in makeCommandRequestParams and again
     * in the response callback to choose how a success is handled.
     */
    private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY = "request_purchase_history";
    private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";
    private final String COMMAND_METHOD_CHECK_PURCHASABILITY = "check_purchasability";

    /**
     * Action values passed with change_product_properties; consume sends only subtract_points.
     */
    private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION = "cancel_subscription";
    private final String COMMAND_ACTION_SUBTRACT_POINTS = "subtract_points";
    // [v4-command] <end>

    public OneStoreIabService(Activity activity, JSONObject tAppIdJson) {
        // optString yields an empty string when "appid" is absent; decryption uses the game's
        // client secret, and if it throws, the raw value is kept as mAppId.
        JoypleLogger.d(TAG + "Start OneStoreIabService V4 IAP Module");
        this.mActivity = activity;
        String encryptTAppId = tAppIdJson.optString("appid");
        JoypleLogger.d(TAG + "XORtAppId : " + encryptTAppId);
        String decryptTAppId = encryptTAppId;
        try {
            decryptTAppId = CryptoUtil.deCrypt(encryptTAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
        } catch (Exception e) {
            JoypleLogger.d(TAG + "exception: " + e);
        }
        JoypleLogger.d(TAG + " decryptTAppId : " + decryptTAppId);
        mAppId = decryptTAppId;
    }

    @Override
    public boolean isIabServiceInitialized() {
        // True once getPlugin has returned a plugin, even when sInitialized is false on this
        // instance.
        JoypleLogger.d(TAG + "isIabServiceInitialized : " + (mIapPlugin != null));
        return (mIapPlugin != null);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results arrive through plugin callbacks, so activity results are never consumed
        // here.
        return false;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + " : startIabService : sInitialized : " + sInitialized);
        // Once initialized, success is reported synchronously, and the plugin is neither checked
        // nor recreated.
        if (sInitialized) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // Plugin creation is posted to the UI thread, so the callback runs later on that thread,
        // after this method has returned.
        mActivity.runOnUiThread(() -> {

            mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());
            JoypleLogger.d(TAG + "startIabService : mIapPlugin : " + mIapPlugin);
            if (mIapPlugin == null) {
                // A null plugin is reported with code 6, and the flag stays false so the next call
                // tries getPlugin again.
                callback.onResult(JoypleResult.GetFailResult(6, "BILLING_RESPONSE_RESULT_ERROR"));
                sInitialized = false;
                return;
            }

            // The callback runs before the flag is set to true.
            callback.onResult(JoypleResult.GetSuccessResult());
            sInitialized = true;
        });
    }

    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "stopIabService : sInitialized : " + sInitialized);

        // exit releases the SDK plugin; nulling the static reference makes the next
        // startIabService call getPlugin again.
        if (mIapPlugin != null) {
            mIapPlugin.exit();
            mIapPlugin = null;
        }

        sInitialized = false;
    }

    @Override
    public ARequestItem createRequestItem(String productId, String productType, String productName, int price, String extraData, String paymentKey) {
        // Only productId, productName and paymentKey are kept; type, price and extraData are not
        // stored.
        return new OneStoreRequestItem(productId, productName, paymentKey);
    }

    @Override
    public void requestItemDetails(boolean consumable, List<String> productListIab,  IJoypleResultCallback<List<AItemInfo>> callback) {
        startIabService(result -> {
            if (result.isSuccess()) {
                // Replaces the shared listener, so the product-info result posted by
                // onestoreSendCommand reaches this call's callback.
                mQueryInventoryListener = callback;
                JoypleLogger.d(TAG + "queryInventoryAsync success : IabResult :" + result);

                // The ids are copied into mProductIds, but the product-info command is built from
                // mAppId alone, so the answer is not narrowed to these ids.
                int size = productListIab.size();
                mProductIds = new String[size];

                for (int i = 0; i < size; i++) {
                    mProductIds[i] = productListIab.get(i);
                }

                JoypleLogger.d(TAG + " queryInventoryAsync success : mProductIds :" + mProductIds);
                // Returns at once; the item list is delivered later through
                // mQueryInventoryListener from the command callback.
                onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
            } else {
                JoypleLogger.d(TAG + "queryInventoryAsync fail : IabResult :" + result);
                // The start failure is wrapped and passed on, so the caller sees the
                // initialization error.
                callback.onResult(JoypleResult.GetFailResult(result));
            }
        });
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        // Answers success with a null inventory without contacting the plugin.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        // Answers success with a null list without contacting the plugin.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity tActivity, ARequestItem tRequestItem, JSONObject tExObj,  IJoypleResultCallback<APurchase> callback) {
        JoypleLogger.d(TAG + "buyItem productId =" + tRequestItem.getProductId());
        JoypleLogger.d(TAG + "buyItem extraData =" + tRequestItem.getPaymentKey());

        startIabService(result -> {
                    if (result.isSuccess()) {

                        // The request item's payment key travels as the transaction id alongside
                        // mAppId and the product id.
                        PaymentParams paymentParams = new PaymentParams
                                .Builder(mAppId, tRequestItem.getProductId())
                                .addTid(tRequestItem.getPaymentKey()) // 트랜잭션 ID
                                .build();

                        // Returns an identifier synchronously; the purchase outcome arrives later
                        // in onResponse or onError.
                        String identifier = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
                            @Override
                            public void onResponse(IapResponse response) {
                                // 구매 결과를 받습니다.
                                // Response를 파싱합니다.
                                if (response != null && response.getContentLength() > 0) {

                                    Response data = ConverterFactory.getConverter().<Response>
                                            fromJson(response.getContentToString());
                                    if (data == null) {
                                        JoypleLogger.d(TAG + " launchPurchaseFlow : invaild response data");
                                        callback.onResult(JoypleResult.GetFailResult(-2012, "ONESTORE_INVAILD_RESPONSE_DATA"));
                                        return;
                                    }

                                    // On the success code the purchase is built from the request
                                    // item, the response identifier, txid and receipt.
                                    if (data.result.code.equals(RESPONSE_SUCCESS_CODE)) {
                                        JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.txid : " + data.result.txid);
                                        JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.receipt : " + data.result.receipt);

                                        OneStroePurchase purchaseData = new OneStroePurchase(tRequestItem, data.identifier, data.result.txid, data.result.receipt);
                                        JoypleLogger.d(TAG + " onestoreSendPayment onResponse: sendPaymentResCode : " + sendPaymentResCode);
                                        callback.onResult(JoypleResult.GetSuccessResult(purchaseData));
                                    } else {
                                        JoypleLogger.d(TAG + " launchPurchaseFlow : response.result.code : " + data.result.code);
                                        // A non-success code is passed on as a number, with 9100
                                        // rewritten to 1, for example 9100 to 1 and 1001 to 1001.
                                        sendPaymentResCode = Integer.parseInt(data.result.code);
                                        sendPaymentResMsg = data.result.message;

                                        if (sendPaymentResCode == 9100) {
                                            // OneStore result code 9100 is reported as 1
                                            sendPaymentResCode = 1;
                                        }
                                        callback.onResult(JoypleResult.GetFailResult(sendPaymentResCode, sendPaymentResMsg));
                                    }
                                } else {
                                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                                    callback.onResult(JoypleResult.GetFailResult(-2011, "ONESTORE_UNUSUAL_ERROR_CASE"));
                                }
                            }

                            @Override
                            public void onError(String identifier, String code, String message) {
                                // 에러코드와 에러메시지를 확인할 수 있습니다.
                                JoypleLogger.d(TAG + " launchPurchaseFlow onError() identifier:" + identifier + " code:" + code + " msg:" + message);

                                // Codes -1 to -6 move into -2201 to -2206, and codes below -6 are
                                // shifted by -2000, so -7 becomes -2007; zero and positive codes
                                // are unchanged.
                                sendCommandResCode = Integer.parseInt(code);

                                if (sendCommandResCode <= -1 && sendCommandResCode > -7) {
                                    sendCommandResCode += -2200;
                                } else if (sendCommandResCode < -6) {
                                    sendCommandResCode += -2000;
                                }
                                sendPaymentResMsg = message;

                                // Only mapped codes strictly between -2207 and -2000 pass through:
                                // -3 gives -2203 and -10 gives -2010, while -300 gives -2300,
                                // which is reported as -2000, and a positive code is also reported
                                // as -2000.
                                if (sendCommandResCode > -2207 && sendCommandResCode < -2000)
                                    callback.onResult(JoypleResult.GetFailResult(sendCommandResCode, sendPaymentResMsg));
                                else
                                    callback.onResult(JoypleResult.GetFailResult(-2000, sendPaymentResMsg));
                            }
                        }, paymentParams);
                        // A null identifier means the request was not accepted, reported as -2013;
                        // otherwise the result still comes only through the callback.
                        if (identifier == null) {
                            JoypleLogger.d(TAG + " launchPurchaseFlow Bundle req null");
                            callback.onResult(JoypleResult.GetFailResult(-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL"));
                        } else {
                            JoypleLogger.d(TAG + " launchPurchaseFlow mRequestId : " + identifier);
                            JoypleLogger.d(TAG + "launchPurchaseFlow sendPaymentResCode =" + sendPaymentResCode);
                        }
                    } else {
                        // The start failure is wrapped and passed on, so buyItem reports the
                        // initialization error.
                        callback.onResult(JoypleResult.GetFailResult(result));
                    }
                });

    }

    @Override
    public void consume(APurchase purchData,  IJoypleResultCallback<Void> callback) {
        startIabService(result -> {
            if (result.isSuccess()) {
                JoypleLogger.d(TAG + " consume success : IabResult :" + result);

                // Overwrites the product list left by requestItemDetails with this purchase's
                // single id.
                mProductIds = new String[1];
                mProductIds[0] = purchData.getProductId();
                JoypleLogger.d(TAG + " consume success : mProductIds :" + mProductIds);
                // Sends a subtract_points property change for that id; a successful response
                // returns without notifying anyone, and a failure goes to mQueryInventoryListener.
                onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, COMMAND_ACTION_SUBTRACT_POINTS);
                // Success is reported right after the command is sent, without waiting for the
                // plugin's answer.
                callback.onResult(JoypleResult.GetSuccessResult());
            } else {
                JoypleLogger.d(TAG + " consume fail : IabResult :" + result);
                // The start failure result is forwarded as it is.
                callback.onResult(result);
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String productName, String extraData, IJoypleResultCallback<APurchase> callback) {
        // External payment is always refused with -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }

    private String getIabPluginMode() {
        // The game configuration flag picks the plugin's release mode; otherwise development mode
        // is used.
        if (JoypleGameInfoManager.GetInstance().isOneStoreIapRelease())
            return "release";
        else
            return "development";
    }

    /**
     * Builds a parameter string in which product_name, tid and bpinfo are always present, set to
     * an empty string when the argument is null or empty.
     */
    private String makePaymentRequestParams(String productId, String productName, String tid, String bpInfo) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("appid", mAppId);
        builder.put("product_id", productId);

        if (!TextUtils.isEmpty(productName))
            builder.put("product_name", productName);
        else
            builder.put("product_name", "");

        if (!TextUtils.isEmpty(tid))
            builder.put("tid", tid);
        else
            builder.put("tid", "");


        if (!TextUtils.isEmpty(bpInfo))
            builder.put("bpinfo", bpInfo);
        else
            builder.put("bpinfo", "");

        return builder.build();
    }

    /**
     * Maps a method name to the matching CommandBuilder call; an unknown name gives null.
     */
    private String makeCommandRequestParams(String method, String action) {
        if (Command.request_product_info.method().equals(method)) {
            // Product info is requested by app id alone, so mProductIds plays no part here.
            return mBuilder.requestProductInfo(mAppId);
        } else if (Command.request_purchase_history.method().equals(method)) {
            return mBuilder.requestPurchaseHistory(mAppId, mProductIds);
        } else if (Command.change_product_properties.method().equals(method)) {
            return mBuilder.chnageProductProperties(mAppId, action, mProductIds);
        } else if (Command.check_purchasability.method().equals(method)) {
            return mBuilder.checkPurchasability(mAppId, mProductIds);
        } else {
            return null;
        }
    }

    /**
     * Builds the command JSON and sends it; the result is delivered only through
     * mQueryInventoryListener, from the callbacks or from the checks on the returned Bundle.
     */
    private void onestoreSendCommand(String method, String action) {
        String json = makeCommandRequestParams(method, action);
        JoypleLogger.d(TAG + " onestoreSendCommand : json :" + json);

        // Without a plugin, -2000 is reported and nothing is sent.
        if (mIapPlugin == null) {
            mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2000, "ONESTORE_DEFAULT_ERROR(IapPlugin null)"));
            return;
        }

        // The Bundle is returned synchronously as a receipt for the request; the answer itself
        // arrives in onResponse or onError.
        Bundle req = mIapPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse iapResponse) {

                // Unlike buyItem, this tests for a length other than zero instead of a positive
                // length.
                if (iapResponse != null && iapResponse.getContentLength() != 0) {
                    Response data = ConverterFactory.getConverter().<Response>
                            fromJson(iapResponse.getContentToString());

                    // A body that does not parse into a Response is reported as -2012.
                    if (data == null) {
                        JoypleLogger.d(TAG + " onestoreSendCommand : invaild response data");
                        sendCommandResCode = -2012;
                        mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA"));
                        return;
                    }
                    if (data.result.code.equals(RESPONSE_SUCCESS_CODE)) {
                        List<AItemInfo> list = null;
                        if (method.equals(COMMAND_METHOD_REQUEST_PRODUCT_INFO)) {
                            list = new ArrayList<>();
                            for (Response.Product info : data.result.product) {
                                // Keeps only products with validity 0 and kind "consumable"; any
                                // other product is dropped, so the list can be empty yet still
                                // reported as success.
                                if (info.validity == 0) {
                                    if ("consumable".equals(info.kind)) {
                                        OneStoreItemInfo item = new OneStoreItemInfo(info.id, info.name, info.price);
                                        list.add(item);
                                    }
                                }
                            }
                        } else if (method.equals(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES)) {
                            // A successful property change, as sent by consume, ends here without
                            // notifying the listener.
                            return;
                        }

                        // Any other success code leaves the shared fields at 1 and the response
                        // message.
                        sendCommandResCode = 1;
                        sendCommandResMsg = data.result.message;

                        // The list stays null for methods other than product info, such as
                        // purchase history, so those successes are reported as -2000.
                        if (list == null) {
                            mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2000, "ONESTORE_DEFAULT_ERROR"));
                        } else {
                            JoypleLogger.d(TAG + " onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
                            JoypleLogger.d(TAG + " onestoreSendCommand success json data ::" + iapResponse.getContentToString());
                            mQueryInventoryListener.onResult(JoypleResult.GetSuccessResult(list));
                        }
                    } else {
                        JoypleLogger.d(TAG + " onestoreSendCommand : response.result.code : " + data.result.code);
                        // A non-numeric failure code falls back to -2000 with a fixed message.
                        try {
                            sendCommandResCode = Integer.parseInt(data.result.code);
                            sendCommandResMsg = data.result.message;
                        } catch(NumberFormatException e) {
                            sendCommandResCode = -2000;
                            sendCommandResMsg = "Onestre v4 default error";
                        }

                        // Numeric failure codes reach the listener unchanged, for example "1001"
                        // gives 1001 with the store's message.
                        mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, sendCommandResMsg));
                    }
                } else {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                    // An empty or null body is reported as -2011, the same code buyItem uses.
                    sendCommandResCode = -2011;
                    mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE"));
                }
            }

            @Override
            public void onError(String identifier, String code, String errmsg) {
                JoypleLogger.d(TAG + " onestoreSendCommand : error : onError() identifier:" + identifier + " code:" + code + " msg:" + errmsg);

                // Codes -1 to -6 become -2201 to -2206; every other code is shifted by -2000, so 0
                // gives -2000, 5 gives -1995 and -12 gives -2012.
                sendCommandResCode = Integer.parseInt(code);

                if(sendCommandResCode <= -1 && sendCommandResCode > -7) {
                    sendCommandResCode += -2200;
                } else {
                    sendCommandResCode += -2000;
                }
                sendCommandResMsg = errmsg;

                JoypleResult result = null;
                // Mapped codes -2011 to -2014 get fixed message names in place of the store's
                // message; others keep the store's message.
                if (sendCommandResCode == -2011) {
                    result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE");
                } else if (sendCommandResCode == -2012) {
                    result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA");
                } else if (sendCommandResCode == -2013) {
                    result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL");
                } else if (sendCommandResCode == -2014) {
                    result = JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL");
                } else {
                    result = JoypleResult.GetFailResult(sendCommandResCode, sendCommandResMsg);
                }

                mQueryInventoryListener.onResult(result);
            }
        });


        // A null Bundle means the command was not sent, reported as -2013.
        if (req == null) {
            JoypleLogger.d(TAG + " onestoreSendCommand : req == null");
            sendCommandResCode = -2013;

            mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL"));
        } else {
            // The request id is read from the Bundle; a missing or empty id is reported as -2014.
            String requestId = req.getString("req.id");
            if (requestId == null || requestId.length() == 0) {
                JoypleLogger.d(TAG + " onestoreSendCommand : id null");
                sendCommandResCode = -2014;
                mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2014, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL"));
            } else {
                JoypleLogger.d(TAG + " onestoreSendCommand : mRequestId :" + requestId);
                // The Bundle's result code and message are only logged; the outcome still comes
                // through the callbacks.
                Object resultCode = req.get("req.rescode");
                String resMsg = req.getString("req.resmsg");

                JoypleLogger.d(TAG + " onestoreSendCommand : resCodeStr :" + resultCode);
                JoypleLogger.d(TAG + " onestoreSendCommand : ResMsg :" + resMsg);
            }
        }
    }

}
