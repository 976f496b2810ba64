// Stand-in for the Amazon Appstore In-App Purchasing FulfillmentResult (billing service, not rebuilt).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
