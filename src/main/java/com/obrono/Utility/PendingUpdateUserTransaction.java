/*
 * Serializable holder for one pending account upgrade. PendingTransactions reads it back from the
 * stored pending-request map and passes its fields unchanged to the UserManager upgrade calls.
 */
package com.obrono.Utility;

import com.obrono.subscribtion.IabHelper;

import java.io.Serializable;

public class PendingUpdateUserTransaction implements Serializable {

    /**
     * A fixed serialVersionUID lets instances written earlier still deserialize after compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String OrderID;
    private String ProductID;
    private long PurchaseDateTime;
    private IabHelper.PurchaseState EnumPurchaseState;
    private String AccountEmail;
    private String PurchaseToken;
    private boolean Encrypted = false;
    private boolean isAmazon = false;
    /**
     * Defaults to the ordinal of RequestProductType.NotSet, but the constructor always overwrites
     * it with the caller's value.
     */
    int requestProductType = Enumeration.RequestProductType.NotSet.ordinal();

    public PendingUpdateUserTransaction(String orderID, String productID, long purchaseDateTime, IabHelper.PurchaseState enumPurchaseState, String accountEmail, String purchaseToken, int requestProductType, boolean isAmazon) {
        OrderID = orderID;
        ProductID = productID;
        PurchaseDateTime = purchaseDateTime;
        EnumPurchaseState = enumPurchaseState;
        AccountEmail = accountEmail;
        PurchaseToken = purchaseToken;
        // Every instance built by this constructor reports Encrypted as true, whatever the
        // arguments are.
        Encrypted = true;
        this.requestProductType = requestProductType;
        this.isAmazon = isAmazon;
    }

    public String sGetOrderID() {
        return OrderID;
    }

    public String sGetProductID() {
        return ProductID;
    }

    public long lGetPurchaseTime() {
        return PurchaseDateTime;
    }

    public IabHelper.PurchaseState GetPurchaseState() {
        return EnumPurchaseState;
    }

    public String sGetAccountEmail() {
        return AccountEmail;
    }

    public String sGetPurchaseToken() {
        return PurchaseToken;
    }

    public boolean GetEncrypted() {
        return Encrypted;
    }
    public boolean GetIsAmazon() {
        return isAmazon;
    }

    public int GetRequestProductType() {
        return requestProductType;
    }
}
