/*
 * Tests IabInterface, the Lua-facing billing bridge, against a BillingClient whose purchases and
 * next purchase state the test controls. Before each test the client is reset and four callback
 * numbers are registered. Tests then call init, queryIventory, purchase and consume and read what
 * each callback received. A purchase can succeed only for a product named in an earlier successful
 * query, and its outcome comes from setNextPurchaseState, called before buying.
 */
package com.jaltarix.payment.iab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jaltarix.LuaTestBase;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class IabInterfaceTest extends LuaTestBase {
    /**
     * Distinct numbers keep the answer lists for setup, query, purchase and delivery apart.
     */
    private static final int SETUP = 11, QUERY = 12, BUY = 13, DELIVER = 14;

    @Before
    public void setCallbacks() {
        // Resetting first keeps owned purchases and a set purchase state from carrying over from
        // an earlier test.
        BillingClient.reset();
        IabInterface.setSetupCallback(SETUP);
        IabInterface.setQueryIventoryCallback(QUERY);
        IabInterface.setPurchaseCallback(BUY);
        IabInterface.setDeliverCallback(DELIVER);
    }

    /** Lua's init and a query of these products, answered. */
    private void initAndQuery(String skus) {
        // Settling after init lets the client connect before the query is made.
        IabInterface.init("verify-key");
        settle();
        IabInterface.queryIventory(skus);
        settle();
    }

    private void buyGem() {
        // The developerPayload check below shows that "1001" is the uid, "A7" the paymentId and
        // "gp" the channel.
        IabInterface.purchase("shop", "A7", "gem", "1001", "gp");
    }

    @Test
    public void initSetsUpBilling() {
        IabInterface.init("verify-key");
        settle();
        assertEquals(asList("true"), luaGot(SETUP));
        // The store knows no optional feature.
        assertFalse(IabInterface.isSupport());
    }

    @Test
    public void queryFailsUntilConnectedThenSucceeds() {
        // Asked in the same tick as init: the new client is not connected yet.
        IabInterface.init("verify-key");
        // This query is made in the same tick as init and answers "fail"; the one after settle
        // answers "succ".
        IabInterface.queryIventory("gem,coin");
        settle();
        IabInterface.queryIventory("gem,coin");
        settle();
        assertEquals(asList("fail", "succ"), luaGot(QUERY));
    }

    @Test
    public void purchaseEndsUnpaidAndNeedsQueriedProduct() {
        initAndQuery("gem,coin");
        // With no purchase state set, the gem purchase fails, and "ruby" fails too because it was
        // not in the query.
        buyGem();
        settle();
        IabInterface.purchase("shop", "A8", "ruby", "1001", "gp");
        settle();
        assertEquals(asList("fail", "fail"), luaGot(BUY));
    }

    @Test
    public void paidPurchaseAnswersJsonAndRefusesSecondInFlight() throws Exception {
        initAndQuery("gem,coin");
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        buyGem();
        // The second buy, made while the first is still in flight, fails at once, so "fail" comes
        // before the first buy's JSON.
        buyGem();
        settle();
        List<String> got = luaGot(BUY);
        assertEquals(2, got.size());
        assertEquals("fail", got.get(0));
        JSONObject bought = new JSONObject(got.get(1));
        assertEquals("gem", bought.getString("sku"));
        assertFalse(bought.getString("token").isEmpty());
        // The payload is built as uid=...&paymentId=...&channel=... from the purchase arguments.
        assertEquals("uid=1001&paymentId=A7&channel=gp",
            new JSONObject(bought.getString("originalJson")).getString("developerPayload"));
    }

    @Test
    public void pendingPurchaseAnswersPending() {
        initAndQuery("gem,coin");
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        buyGem();
        settle();
        assertEquals(asList("pending"), luaGot(BUY));
    }

    @Test
    public void ownedPurchaseDeliveredOnResumeUntilConsumed() throws Exception {
        // The purchase is owned before init, so it is delivered after setup and again on resume
        // until consume removes it.
        String token = BillingClient.addPurchase("gem");
        IabInterface.init("verify-key");
        settle();
        controller.pause().resume();
        settle();
        List<String> got = luaGot(DELIVER);
        // Once after setup, once on resume.
        assertEquals(2, got.size());
        assertEquals(token, new JSONObject(got.get(1)).getString("token"));
        IabInterface.consume(token);
        settle();
        controller.pause().resume();
        settle();
        assertEquals(2, luaGot(DELIVER).size());
    }

    @Test
    public void purchaseUpdateBranches() throws Exception {
        IabInterface.init("verify-key");
        settle();
        GooglePayBean bean = app.getChannelImpl().getGooglePayBean();
        // The JSON purchaseState values are 1 and 0.
        Purchase owned = new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig");
        Purchase unspecified = new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"t2\",\"purchaseState\":0}", "sig");
        // ITEM_ALREADY_OWNED with a purchase delivers t1's JSON; OK with a null list, and OK with
        // state 0, each give "fail".
        bean.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), Collections.singletonList(owned));
        bean.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        bean.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(unspecified));
        settle();
        List<String> got = luaGot(BUY);
        assertEquals("t1", new JSONObject(got.get(0)).getString("token"));
        assertEquals(asList("fail", "fail"), got.subList(1, 3));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
