// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing): a product and its price,
// as the stand-in BillingClient's catalogue lists it.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final long mPriceAmountMicros;
    private final String mPrice;

    SkuDetails(String sku, String type, long priceAmountMicros, String price) {
        mSku = sku;
        mType = type;
        mPriceAmountMicros = priceAmountMicros;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return BillingClient.CURRENCY.getCurrencyCode();
    }
}
