/*
 * Robolectric tests that drive OneStoreIabService through the JoypleBillingService singleton
 * against IapPlugin. IapPlugin records every call in IapPlugin.calls and answers from products
 * registered with putProduct. Each test starts a UnityHost, creates the service from a store JSON,
 * and reads the newest callback result after idling the main looper. tearDown resets the
 * singleton, IapPlugin's static state and the host, because these outlive a single test.
 */
package com.galvano.platform.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.pg.oneStore.v4.OneStoreIabService;
import com.galvano.platform.billing.pg.oneStore.v4.model.OneStroePurchase;
import com.galvano.platform.billing.pg.oneStore.v6.model.OneStoreItemInfo;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.example.UnityHost;
import com.skplanet.dodo.IapPlugin;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneStoreBillingTest {
    /**
     * Every callback appends its result here, and last() reads the newest one.
     */
    private final List<JoypleResult<?>> results = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private final IJoypleResultCallback cb = results::add;
    private UnityHost host;

    @After
    public void tearDown() {
        // Billing is a process-wide singleton, so a service left running would leak into the next
        // test.
        JoypleBillingService.GetInstance().stopService();
        IapPlugin.reset();
        if (host != null) host.close();
    }

    /** The game makes the store service with the app id of its store JSON and hands it to billing. */
    @SuppressWarnings("unchecked")
    private OneStoreIabService service(String appId) throws Exception {
        OneStoreIabService s = new OneStoreIabService(host.activity, new JSONObject().put("appid", appId));
        // startService reports the service's initialization through cb, which is why startAndStop
        // can check last() right afterwards.
        JoypleBillingService.GetInstance().startService(s, cb);
        return s;
    }

    /** The app id as the store JSON carries it: XOR-ed with the client secret, Base64. */
    private static String encodedAppId(String appId) {
        // Each byte is XOR-ed with the key byte at the same index, wrapping around the key. The
        // five bytes of "APP-1" therefore use the first five key bytes.
        byte[] b = appId.getBytes(StandardCharsets.UTF_8), k = "example-client-secret".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    private JoypleResult<?> last() {
        // Callbacks are posted to the main looper, so it is run dry before the newest result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void buy(OneStoreIabService s, String productId, String paymentKey) {
        // The request is for an "inapp" item titled Gem, priced 1200, with an empty string
        // argument and the given payment key.
        s.buyItem(host.activity, s.createRequestItem(productId, "inapp", "Gem", 1200, "", paymentKey), null, cb);
    }

    @Test
    public void startAndStop() throws Exception {
        Bundle release = new Bundle();
        release.putBoolean("onestore_iap_release", true);
        host = UnityHost.start(release);
        // The service decodes the id: the recorded payment reads APP-1, not the encoded text.
        OneStoreIabService s = service(encodedAppId("APP-1"));
        assertTrue(last().isSuccess());
        assertTrue(s.isIabServiceInitialized());
        buy(s, "gem", "K1");
        // Stopping billing calls the plugin's exit and clears the service's initialized state.
        JoypleBillingService.GetInstance().stopService();
        assertFalse(s.isIabServiceInitialized());
        host.close();
        host = UnityHost.start();
        // An id that was never encoded reaches the payment unchanged as app.id.
        buy(service("app.id"), "gem", "K2");
        assertEquals("[getPlugin release, payment APP-1 gem K1, exit, getPlugin development, payment app.id gem K2]",
                IapPlugin.calls.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemDetails() throws Exception {
        IapPlugin.putProduct("APP-2", "gem", "Gem", 1200, "consumable", 0);
        IapPlugin.putProduct("APP-2", "pass", "Pass", 5500, "consumable", 30);
        IapPlugin.putProduct("APP-2", "skin", "Skin", 3300, "non-consumable", 0);
        host = UnityHost.start();
        OneStoreIabService s = service(encodedAppId("APP-2"));
        s.requestItemDetails(true, Arrays.asList("gem", "pass", "skin"), cb);
        List<AItemInfo> items = (List<AItemInfo>) last().getContent();
        // Of the three registered products, only the consumable gem with 0 in the last putProduct
        // argument comes back.
        assertEquals(1, items.size());
        // The price is a double (1200.0), and the display price adds the won sign: ₩1200.
        assertEquals("gem Gem 1200.0 ₩1200", items.get(0).getProductId() + " " + items.get(0).getTitle() + " "
                + items.get(0).getPrice() + " " + items.get(0).getDisplayPrice());
        s = service(encodedAppId("APP-X"));
        s.requestItemDetails(true, Arrays.asList("gem"), cb);
        // An app id IapPlugin does not know fails with -2202 and names the id.
        assertEquals(-2202, last().getErrorCode());
        assertEquals("Unknown app id: APP-X", last().getErrorMessage());
    }

    @Test
    public void buyItem() throws Exception {
        IapPlugin.putProduct("APP-3", "gem", "Gem", 1200, "consumable", 0);
        host = UnityHost.start();
        OneStoreIabService s = service(encodedAppId("APP-3"));
        buy(s, "gem", "K3");
        // Payments fail by default, and the failure arrives as error code 1.
        assertEquals(1, last().getErrorCode());
        buy(s, "nothing", "K3");
        // An unregistered product fails with -2203 before any payment is tried.
        assertEquals(-2203, last().getErrorCode());
        assertEquals("Unknown product: nothing", last().getErrorMessage());
        IapPlugin.setPaymentSucceedsForTest(true);
        buy(s, "gem", "K3");
        OneStroePurchase p = (OneStroePurchase) last().getContent();
        assertEquals("gem K3", p.getProductId() + " " + p.getRequestItem().getPaymentKey());
        assertTrue(p.getIdentifier().startsWith("req-") && p.getTxid().startsWith("TX") && !p.getReceipt().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consumeAndRestore() throws Exception {
        IapPlugin.putProduct("APP-4", "gem", "Gem", 1200, "consumable", 0);
        IapPlugin.setPaymentSucceedsForTest(true);
        host = UnityHost.start();
        OneStoreIabService s = service(encodedAppId("APP-4"));
        buy(s, "gem", "K4");
        s.consume((APurchase) last().getContent(), cb);
        assertTrue(last().isSuccess());
        // Consuming sends change_product_properties with subtract_points for the purchased product
        // under the service's app id.
        assertTrue(IapPlugin.calls.get(IapPlugin.calls.size() - 1).endsWith(
                "\"change_product_properties\",\"param\":{\"appid\":\"APP-4\",\"product_id\":[\"gem\"],\"action\":\"subtract_points\"}}"));
        s.requestPurchase(cb);
        // Both queries succeed but return no content.
        assertTrue(last().isSuccess() && last().getContent() == null);
        s.requestPurchaseHistory(cb);
        assertTrue(last().isSuccess() && last().getContent() == null);
        s.buyItemWithExternalPayment("gem", "Gem", "", cb);
        // External payment is refused with -699.
        assertEquals(-699, last().getErrorCode());
    }

    @Test
    public void v6ItemInfo() throws Exception {
        // 1500990000 micros divided by 1,000,000 gives 1500.99, and the SGD currency code maps to
        // the symbol S$.
        AItemInfo item = new OneStoreItemInfo("{\"productId\":\"p\",\"priceAmountMicros\":1500990000,\"priceCurrencyCode\":\"SGD\"}");
        assertEquals(1500.99, item.getPrice(), 0);
        assertEquals("S$", item.getCurrencySymbol());
        assertEquals("S$1500.99", item.getDisplayPrice());
    }

    @Test
    public void activityResultAndDestroy() throws Exception {
        List<String> seen = new ArrayList<>();
        // The proxy store records only handleActivityResult, using its first argument, the request
        // code. Every other method returns null.
        IIabService store = (IIabService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IIabService.class},
                (p, m, a) -> m.getName().equals("handleActivityResult") ? seen.add("store " + a[0]) : null);
        host = UnityHost.start();
        JoypleBillingService.GetInstance().startService(store, cb);
        Intent shop = new Intent("shop");
        ActivityResultHelper.startActivityForResult(host.activity, 7106, shop, (code, data) -> seen.add("common " + code));
        shadowOf(host.activity).receiveResult(shop, Activity.RESULT_OK, null);
        // While the proxy store is running, the 7106 result goes to the store alone and never
        // reaches the common listener.
        assertEquals(Arrays.asList("store 7106"), seen);
        OneStoreIabService s = service("");
        shadowOf(host.activity).receiveResult(shop, Activity.RESULT_OK, null);
        // With a OneStoreIabService in place, the same result falls through to the common listener
        // with RESULT_OK.
        assertEquals(Arrays.asList("store 7106", "common " + Activity.RESULT_OK), seen);
        // Destroying the activity stops the store service and clears billing's reference to it.
        host.controller.pause().stop().destroy();
        assertFalse(s.isIabServiceInitialized());
        assertNull(JoypleBillingService.GetInstance().getIabService());
    }
}
