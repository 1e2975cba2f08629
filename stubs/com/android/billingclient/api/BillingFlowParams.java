// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing): what to buy.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * The builder here takes only SkuDetails; the library's builder also accepts product
         * details through setProductDetailsParamsList.
         */
        public BillingFlowParams build() {
            if (mSkuDetails == null) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
