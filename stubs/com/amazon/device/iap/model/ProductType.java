// Stand-in for the Amazon Appstore In-App Purchasing ProductType (billing service, not rebuilt).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
