package com.obrono.subscribtion;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The purchases and product details a store query returned, each kept by SKU.
 */
public class Inventory {

    HashMap<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
    HashMap<String, ProductDetails> mProductDetailsMap = new HashMap<String, ProductDetails>();

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addProductDetails(ProductDetails productDetails) {
        mProductDetailsMap.put(productDetails.getProductId(), productDetails);
    }

    public ProductDetails getProductDetails(String sku) {
        return mProductDetailsMap.get(sku);
    }
}
