/*
 * Serializable holder for one special offer: its title, a duration, the notification title and
 * message, products keyed by integer, and two string-to-string maps of store product and banner
 * URLs. Setters store the given references as they are, so a map passed to setProducts or a URL
 * setter stays shared with the caller, and later changes to it show through the getters.
 */
package com.obrono.Utility;

import java.io.Serializable;
import java.util.HashMap;

public class SpecialOffer implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String Title;
    private int Duration;
    private String Notification_Title;
    private String Notification_Msg;
    /**
     * Values are items of the inner class below; each carries a primary SKU, an optional monthly
     * SKU and a description.
     */
    private HashMap<Integer, SpecialOfferItem> Products;
    private HashMap<String, String> StoreProductsUrls;
    private HashMap<String, String> StoreBannerUrls;

    public String getTitle()
    {
        return Title;
    }

    public int getDuration()
    {
        return Duration;
    }

    public String getNotification_Title()
    {
        return Notification_Title;
    }

    public String getNotification_Msg()
    {
        return Notification_Msg;
    }

    public HashMap<Integer, SpecialOfferItem> getProducts()
    {
        return Products;
    }

    public HashMap<String, String> getStoreProductsUrls()
    {
        return StoreProductsUrls;
    }

    public HashMap<String, String> getStoreBannerUrls()
    {
        return StoreBannerUrls;
    }


    public void setTitle(String title) {
        Title = title;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setNotification_Title(String notification_Title) {
        Notification_Title = notification_Title;
    }

    public void setNotification_Msg(String notification_Msg) {
        Notification_Msg = notification_Msg;
    }

    public void setProducts(HashMap<Integer, SpecialOfferItem> products) {
        Products = products;
    }

    public void setStoreProductsUrls(HashMap<String, String> storeProductsUrls) {
        StoreProductsUrls = storeProductsUrls;
    }

    public void setStoreBannerUrls(HashMap<String, String> storeBannerUrls) {
        StoreBannerUrls = storeBannerUrls;
    }


    /**
     * Each item is a non-static inner class instance, so it is tied to an enclosing SpecialOffer
     * and is created as offer.new SpecialOfferItem(...); Java serialization of an item also writes
     * that enclosing offer.
     */
    public class SpecialOfferItem implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String mSku;
        private String mSku_Monthly;
        private String offerDescription;

        /**
         * Single-SKU form: mSku_Monthly stays null, so callers of getmSku_Monthly must handle
         * null.
         */
        public SpecialOfferItem(String sku, String description)
        {
            mSku = sku;
            offerDescription = description;
        }

        /**
         * The yearly SKU is stored in mSku, so getmSku returns it.
         */
        public SpecialOfferItem(String sku_yearly, String sku_monthly, String description)
        {
            mSku = sku_yearly;
            mSku_Monthly = sku_monthly;
            offerDescription = description;
        }

        public String getmSku()
        {
            return mSku;
        }

        public String getmSku_Monthly()
        {
            return mSku_Monthly;
        }

        public String getOfferDescription()
        {
            return offerDescription;
        }
    }
}
