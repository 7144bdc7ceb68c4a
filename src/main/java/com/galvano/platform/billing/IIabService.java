/*
 * Declares what one store's billing backend provides: starting and stopping it, product details,
 * buying, consuming, purchase history, restoring held purchases, and taking activity results.
 * Outcomes come back through IJoypleResultCallback rather than as return values.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

import org.json.JSONObject;

/** A store's billing service, as JoypleBillingService holds it. */
public interface IIabService {
    boolean isIabServiceInitialized();

    /**
     * Returns whether the result belonged to this service; JoypleBillingService.onActivityResult
     * passes that answer back to its caller.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void startIabService(IJoypleResultCallback<Void> callback);

    /**
     * JoypleBillingService calls this when a different service replaces this one, and on
     * stopService.
     */
    void stopIabService();

    /**
     * Builds the store-specific request item of the kind that buyItem takes.
     */
    ARequestItem createRequestItem(String productId, String productType, String productName, int price, String extraData, String paymentKey);

    void requestItemDetails(boolean consumable, List<String> productListIab, IJoypleResultCallback<List<AItemInfo>> callback);

    void requestPurchase(IJoypleResultCallback<IabInventory> callback);

    void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);

    void buyItem(Activity tActivity, ARequestItem tRequestItem, JSONObject tExObj, IJoypleResultCallback<APurchase> callback);

    void consume(APurchase purchData, IJoypleResultCallback<Void> callback);

    void buyItemWithExternalPayment(String productId, String productName, String extraData, IJoypleResultCallback<APurchase> callback);
}
