/*
 * Wraps the Android billing client so a Cocos2d-x game can buy and consume one-time in-app
 * products, and reports each outcome as a string to the Lua callbacks in IabInterface. onCreate or
 * initialize builds a single BillingClient and starts its connection. onBillingSetupFinished then
 * marks the bean initialized, replays owned purchases and signals setup to Lua. queryIventory must
 * succeed before purchase, because purchase only looks products up in the
 * productsWithProductDetails cache that the query's callback fills. The isPurchasing flag is set
 * after a flow launches and cleared in onPurchasesUpdated, so only one purchase flow runs at a
 * time.
 */
package com.jaltarix.payment.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jaltarix.base.framework.Cocos2dxApp;
import com.jaltarix.base.framework.IBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the purchase, connection and consume listener, so every billing callback
 * lands in the methods of this class.
 */
public class GooglePayBean implements
    IBean,
    PurchasesUpdatedListener,
    BillingClientStateListener,
    ConsumeResponseListener {

    private static final String SIG = GooglePayBean.class.getSimpleName();

    /**
     * Cast once when the class loads; if the app context is not a Cocos2dxApp, the cast throws
     * ClassCastException during class initialization.
     */
    public static Cocos2dxApp cocos2dxAppContext = (Cocos2dxApp) Cocos2dxApp.getContext();

    /**
     * Product details keyed by product id, filled only by successful queryIventory responses. A
     * repeated id overwrites its entry and nothing is removed here, so purchase can use details
     * from any earlier query.
     */
    public Map<String, ProductDetails> productsWithProductDetails = new HashMap<>();

    private static volatile BillingClient INSTANCE;

    private String base64EncodePublicKey;

    private boolean isDebug;

    /**
     * Built at most once per bean: onCreate and initialize skip building while this is non-null.
     */
    private BillingClient billingClient;

    /**
     * Becomes true only when setup finishes with OK, and is cleared again by destroyRunnable.
     */
    private boolean isInitialized = false;

    /**
     * True only when the feature check in onBillingSetupFinished returns OK.
     */
    private boolean isSupport = false;

    /**
     * Guards purchase against a second flow. Set right after launchBillingFlow, and cleared by
     * onPurchasesUpdated, by the catch in purchase, or by destroyRunnable.
     */
    private boolean isPurchasing = false;

    private String purchasingGoodsId = null;

    /**
     * Only stores the arguments; no billing work starts until onCreate or initialize.
     */
    public GooglePayBean(String base64EncodePublicKey, boolean debug) {
        this.base64EncodePublicKey = base64EncodePublicKey;
        this.isDebug = debug;
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            // The null check lets repeated lifecycle calls reuse the existing client instead of
            // opening a second connection.
            if (billingClient == null) {
                // Enabling pending one-time purchases lets PENDING purchases reach
                // onPurchasesUpdated, where they are reported as "pending".
                billingClient =
                    BillingClient.newBuilder(cocos2dxAppContext)
                        .setListener(this)
                        .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();

                // A freshly built client is not ready, so the connection starts here; its result
                // arrives in onBillingSetupFinished or onBillingServiceDisconnected.
                if (!billingClient.isReady()) {
                    Log.d(SIG, "BillingClient: Start connection...");
                    billingClient.startConnection(this);
                }
            }
        } catch (Exception e) {
            Log.d(SIG, "onCreate Exception message" + e.getMessage());
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Re-delivers purchases that completed while the app was in the background; this does
        // nothing until the connection is ready.
        queryPurchases();
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            if (billingClient != null) {
                // endConnection is only called on a connected client.
                if (billingClient.isReady()) {
                    Log.d(SIG, "BillingClient can only be used once -- closing connection");
                    billingClient.endConnection();
                }
                // Runs the reset directly rather than posting it, so the flags are cleared before
                // onDestroy returns; the billingClient field keeps its object.
                destroyRunnable.run();

            }
        } catch (Exception e) {
            Log.d(SIG, "onDestroy Exception message" + e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Reports whether setup has finished with OK since the last reset.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Reports the outcome of the feature check done during setup.
     */
    public boolean isSupport()
    {
        return isSupport;
    }


    /**
     * Does the same build-and-connect as onCreate, but first cancels a destroyRunnable still
     * queued on the main handler.
     */
    public void initialize() {
        try {
            // Without this, a reset queued earlier could run after re-initialization and clear
            // isInitialized and the other flags.
            cocos2dxAppContext.getMainHandler().removeCallbacks(destroyRunnable);
            if (billingClient == null) {
                billingClient =
                    BillingClient.newBuilder(cocos2dxAppContext)
                        .setListener(this)
                        .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();

                if (!billingClient.isReady()) {
                    Log.d(SIG, "BillingClient: Start connection...");
                    billingClient.startConnection(this);
                }
            }
        } catch (Exception e) {
            Log.d(SIG, "initialize Exception message" + e.getMessage());
        }

    }

    /**
     * Resets the three state flags and removes any copies of itself still queued on the main
     * handler.
     */
    private final Runnable destroyRunnable =
        new Runnable() {
            @Override
            public void run() {
                Log.d(SIG, "destroyRunnable call");
                isInitialized = false;
                isPurchasing = false;
                isSupport = false;

                try {
                    cocos2dxAppContext.getMainHandler().removeCallbacks(destroyRunnable);
                } catch (Exception e) {
                    Log.d(SIG, "Exception message" + e.getMessage());
                }
            }
        };

    /**
     * Asks for the owned INAPP purchases and sends each PURCHASED one as JSON to the Lua deliver
     * callback. Nothing is reported to Lua when the client is missing or not ready, or when the
     * response is not OK.
     */
    public void queryPurchases() {
        Log.d(SIG, "queryPurchases");
        try {
            if (billingClient == null) {
                Log.e(SIG, "queryPurchases: BillingClient is not init");
                return;
            }
            if (!billingClient.isReady()) {
                Log.e(SIG, "queryPurchases: BillingClient is not ready");
                return;
            }

            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            Log.d(SIG, "queryPurchases responseCode: " + billingResult.getResponseCode());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.d(SIG, "queryPurchases: success");
                                //正式收货操作
                                for (Purchase purchase : purchases) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        JSONObject obj = new JSONObject();
                                        try {
                                            Log.d(SIG, "queryPurchases products = " + purchase.getProducts());
                                            String originJson = purchase.getOriginalJson().replaceAll("obfuscatedAccountId", "developerPayload");
                                            obj.put("purchaseTime", purchase.getPurchaseTime());
                                            obj.put("developerPayload", purchase.getDeveloperPayload());
                                            obj.put("orderId", purchase.getOrderId());
                                            obj.put("originalJson", originJson);
                                            obj.put("packageName", purchase.getPackageName());
                                            obj.put("signature", purchase.getSignature());
                                            // Only the first product id is sent; purchase always
                                            // launches flows with a single product.
                                            obj.put("sku", purchase.getProducts().get(0));
                                            obj.put("token", purchase.getPurchaseToken());
                                            obj.put("purchaseState", purchase.getPurchaseState());
                                        } catch (Exception e) {
                                            Log.e(SIG, e.getMessage(), e);
                                        }
                                        IabInterface.callLuaDeliverCallback(obj.toString());
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d(SIG, "queryPurchases Exception message" + e.getMessage());
        }
    }

    /**
     * Builds one INAPP product entry per sku, so {"a","b"} gives a two-entry query, then caches
     * the details that come back. It reports "fail" when the client is not ready, but sends
     * nothing when the client is null or when skus is null, because iterating a null array throws
     * NullPointerException and the outer catch only logs it.
     */
    public void queryIventory(String[] skus) {
        try {
            if (billingClient == null) {
                Log.e(SIG, "queryIventory: BillingClient is not init");
                return;
            }
            if (!billingClient.isReady()) {
                Log.e(SIG, "queryIventory: BillingClient is not ready");
                IabInterface.callLuaQueryIventoryCallback("fail");
                return;
            }

            Log.i(SIG, "queryIventory skus = " + Arrays.toString(skus));
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String sku : skus) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            Log.d(SIG, "queryIventory: productList " + productList);

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                            try {
                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();
                                Log.i(SIG, "queryIventory:onProductDetailsResponse, responseCode : " + responseCode + " debugMessage : " + debugMessage);
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    Log.i(SIG, "onProductDetailsResponse: queryProductDetailsResult productDetailList = " + queryProductDetailsResult.getProductDetailsList());
                                    Log.i(SIG, "onProductDetailsResponse: queryProductDetailsResult unfetchedProductList = " + queryProductDetailsResult.getUnfetchedProductList());

                                    // Ids listed as unfetched get no cache entry, so a later
                                    // purchase of such an id fails at the null check in purchase.
                                    for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                                        productsWithProductDetails.put(productDetails.getProductId(), productDetails);
                                    }
                                    // Reported as "succ" whenever the response code is OK, even if
                                    // some or all ids were unfetched.
                                    IabInterface.callLuaQueryIventoryCallback("succ");
                                } else {
                                    IabInterface.callLuaQueryIventoryCallback("fail");
                                }
                            } catch (Exception e) {
                                Log.d(SIG, "onProductDetailsResponse Exception message" + e.getMessage());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.d(SIG, "queryIventory Exception message" + e.getMessage());
        }
    }

    /**
     * Looks up the cached details for Product_id and launches a single-product billing flow. The
     * activity parameter is not read. Each early rejection reports "fail", except the null-client
     * case, which only logs.
     */
    public void purchase(String activity, String orderId, String Product_id, String UID, String username) {
        if (billingClient == null) {
            Log.e(SIG, "purchase: BillingClient is not init");
            return;
        }
        Log.d(SIG, "purchase product id = " + Product_id);

        // A second call while a flow is still open is rejected, so only one purchase runs at a
        // time.
        if (!billingClient.isReady() || isPurchasing) {
            Log.e(SIG, "billingClient is Ready = " + billingClient.isReady() + ", isPurchasing = " + isPurchasing);
            IabInterface.callLuaPurchaseCallback("fail");
            return;
        }

        try {
            ProductDetails productDetail = null;
            // A lookup on an empty map would also return null; either way the null check below
            // rejects the purchase.
            if (!productsWithProductDetails.isEmpty()) {
                productDetail = productsWithProductDetails.get(Product_id);
            }
            Log.i(SIG, "purchase: count = " + productsWithProductDetails.size());
            Log.i(SIG, "purchase: productDetail " + productDetail);

            if (productDetail == null) {
                Log.e(SIG, "productDetail null, goodsId = " + Product_id);
                IabInterface.callLuaPurchaseCallback("fail");
                return;
            }
            String accountId = String.format("uid=%s&paymentId=%s&channel=%s", UID,  orderId,  username);
            List<BillingFlowParams.ProductDetailsParams> productsDetailsList = new ArrayList<>();
            productsDetailsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetail)
                    .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productsDetailsList)
                    .setObfuscatedAccountId(accountId)
                    .build();

            // launchBillingFlow takes an Activity, so Cocos2dxApp must be an Activity for this
            // call to compile.
            BillingResult billingResult = billingClient.launchBillingFlow(cocos2dxAppContext, billingFlowParams);
            // Set whatever response code launchBillingFlow returns; only the later
            // onPurchasesUpdated call clears it.
            isPurchasing = true;
            Log.d(SIG, "launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " debugMessage : " + billingResult.getDebugMessage());
        } catch (Exception e) {
            // Clears the flag in case launchBillingFlow had already returned before the exception,
            // so the next purchase is not blocked.
            isPurchasing = false;
            Log.d(SIG, "Exception message" + e.getMessage());
            IabInterface.callLuaPurchaseCallback("fail");
        }
    }

    /**
     * Starts an asynchronous consume of the token; the result only reaches onConsumeResponse,
     * which logs it and does not call Lua. When the client is not ready, nothing happens and
     * nothing is reported.
     */
    public void consume(String purchaseToken) {
        if (billingClient == null) {
            Log.e(SIG, "consume: BillingClient is not init");
            return;
        }
        if (billingClient.isReady()) {
            try {
                Log.d(SIG, "consume purchaseToken = " + purchaseToken);
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(consumeParams, this);
            } catch (IllegalStateException e) {
                Log.d(SIG, "consume IllegalStateException message" + e.getMessage());
            }
        }
    }


    /**
     * Receives the result of startConnection. On OK it marks the bean initialized, replays owned
     * purchases, runs the feature check and then tells Lua setup succeeded; any other code tells
     * Lua it failed.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(SIG, "onBillingSetupFinished responseCode : " + responseCode + " debugMessage : " + debugMessage);
        try {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                isInitialized = true;
                // Runs after isInitialized is set and while the client is ready, so owned
                // purchases are delivered right after every successful connection.
                queryPurchases();

                // The feature string is passed as is; isSupport is set only on an OK result and is
                // never set to false here.
                BillingResult result = billingClient.isFeatureSupported("fff");
                int result_code = result.getResponseCode();
                if (result_code == BillingClient.BillingResponseCode.OK)
                    isSupport = true;

                // Setup is reported as successful even when the feature check did not return OK.
                IabInterface.callLuaSetupCallback(true);
            } else {
                IabInterface.callLuaSetupCallback(false);
            }
        } catch (Exception e) {
            Log.d(SIG, "onBillingSetupFinished Exception message" + e.getMessage());
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
        Log.d(SIG, "onBillingServiceDisconnected");
    }


    /**
     * Receives the results of flows started by purchase, and any other purchase updates the
     * library sends to this listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Cleared before anything else, so every outcome, including failures, unlocks the next
        // purchase.
        isPurchasing = false;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(SIG, "onPurchasesUpdated, responseCode : " + responseCode + " debugMessage : " + debugMessage);
        // ITEM_ALREADY_OWNED with a list is handled like OK. An OK or ITEM_ALREADY_OWNED response
        // with a null list falls through to the final branch and reports "fail".
        if ((responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) && (list != null)) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    JSONObject obj = new JSONObject();
                    try {
                        Log.d(SIG, "onPurchasesUpdated OK productDetail = " + purchase.getProducts());
                        String originJson = purchase.getOriginalJson().replaceAll("obfuscatedAccountId", "developerPayload");
                        obj.put("purchaseTime", purchase.getPurchaseTime());
                        obj.put("developerPayload", purchase.getDeveloperPayload());
                        obj.put("orderId", purchase.getOrderId());
                        obj.put("originalJson", originJson);
                        obj.put("packageName", purchase.getPackageName());
                        obj.put("signature", purchase.getSignature());
                        obj.put("sku", purchase.getProducts().get(0));
                        obj.put("token", purchase.getPurchaseToken());
                        obj.put("purchaseState", purchase.getPurchaseState());
                    } catch (Exception e) {
                        Log.e(SIG, e.getMessage(), e);
                    }

                    // One callback is made per purchased item, so a list with two PURCHASED
                    // entries gives two calls.
                    IabInterface.callLuaPurchaseCallback(obj.toString());
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    IabInterface.callLuaPurchaseCallback("pending");
                    Log.i(SIG, "onPurchasesUpdated: purchase pending");
                } else {
                    IabInterface.callLuaPurchaseCallback("fail");
                    Log.i(SIG, "onPurchasesUpdated: purchase UNSPECIFIED_STATE");
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(SIG, "onPurchasesUpdated: User canceled the purchase");
            IabInterface.callLuaPurchaseCallback("fail");
        } else {
            Log.e(SIG, "onPurchasesUpdated: purchases fail");
            IabInterface.callLuaPurchaseCallback("fail");
        }
    }

    /**
     * Only logs the consume outcome; neither success nor failure is passed back to Lua.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d(SIG, "onConsumeResponse");
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(SIG, "onConsumeResponse, responseCode : " + responseCode + " debugMessage : " + debugMessage);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(SIG, "onConsumeResponse: succ");
            } else {
                Log.d(SIG, "onConsumeResponse: fail");
            }
        } catch (Exception e) {
            Log.d(SIG, "onConsumeResponse Exception message" + e.getMessage());
        }
    }

}
