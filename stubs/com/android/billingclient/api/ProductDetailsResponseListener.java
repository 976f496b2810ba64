// Stand-in for Google Play Billing's ProductDetailsResponseListener (billing service, not rebuilt): the callback of a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
