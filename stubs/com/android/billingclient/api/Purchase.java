// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing): a purchase of one
// product. The stand-in BillingClient makes one only when a test asks for it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mProductId;
    private final String mProductType;
    private final String mPurchaseToken;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private volatile boolean mAcknowledged;

    Purchase(String productId, String productType, String purchaseToken, long purchaseTime, int purchaseState) {
        mProductId = productId;
        mProductType = productType;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
    }

    String getProductType() {
        return mProductType;
    }

    /**
     * Marks this object acknowledged in place, whereas a real Purchase keeps the state it was read
     * with and only a new query shows the acknowledgement.
     */
    void acknowledge() {
        mAcknowledged = true;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
