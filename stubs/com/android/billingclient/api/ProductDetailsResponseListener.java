// Stand-in for Play Billing's ProductDetailsResponseListener: told the products a query found.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
