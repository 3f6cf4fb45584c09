// Stand-in for Play Billing's BillingClient: a store that lists a one-time product for each id
// asked and holds the purchases a test put there or a flow completed. A purchase flow ends unpaid
// (USER_CANCELED) unless a test called setNextPurchaseState. Answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {
    /** Purchases the store holds (bought, not consumed) by token; packageName is added per client. */
    private static final Map<String, JSONObject> held = new LinkedHashMap<>();
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The next purchase flow ends as PURCHASED or PENDING instead of unpaid (once). */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** Puts a bought, unconsumed purchase of this product in the store; returns its token. */
    public static String addPurchase(String productId) {
        return newPurchase(productId, null, Purchase.PurchaseState.PURCHASED).optString("purchaseToken");
    }

    /** Empties the store and forgets a set purchase outcome. */
    public static void reset() {
        held.clear();
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    private static JSONObject newPurchase(String productId, String accountId, int state) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + (++orders));
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", accountId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (state == Purchase.PurchaseState.PURCHASED) {
            held.put(json.optString("purchaseToken"), json);
        }
        return json;
    }

    /** The purchase as this app sees it, signed over its JSON (a digest stands in for the store's key). */
    private Purchase toPurchase(JSONObject json) {
        try {
            String text = json.put("packageName", context.getPackageName()).toString();
            // The signature is a Base64 SHA-256 digest of the JSON text, not the RSA signature
            // made with the app's Play key that Play Billing delivers.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the next main-looper turn, whereas Play Billing binds to the Play Store
     * service and can fail or later disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** This store knows no optional feature. */
    public BillingResult isFeatureSupported(String feature) {
        // Answers FEATURE_NOT_SUPPORTED for every feature, whereas Play Billing answers by what
        // the installed Play Store supports.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * Returns details for any product id asked, whereas Play Billing returns only products set up
     * for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            found.add(new ProductDetails(product.productId));
        }
        main.post(new Runnable() {
            public void run() {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.OK),
                    new QueryProductDetailsResult(found, new ArrayList<QueryProductDetailsParams.Product>()));
            }
        });
    }

    /**
     * Opens no purchase screen and always returns OK; the outcome set by setNextPurchaseState, or
     * else USER_CANCELED, then reaches the listener on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int state = nextPurchaseState;
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final JSONObject json = state == Purchase.PurchaseState.UNSPECIFIED_STATE ? null
            : newPurchase(productId, params.obfuscatedAccountId, state);
        main.post(new Runnable() {
            public void run() {
                if (json == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(toPurchase(json)));
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : held.values()) {
            purchases.add(toPurchase(json));
        }
        main.post(new Runnable() {
            public void run() {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean owned = held.remove(params.purchaseToken) != null;
        main.post(new Runnable() {
            public void run() {
                responseListener.onConsumeResponse(
                    result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored; in Play Billing, build throws unless pending purchases were
         * enabled here.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int FEATURE_NOT_SUPPORTED = -2;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
