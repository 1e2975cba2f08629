// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> mSkus;
    private final String mType;

    private SkuDetailsParams(List<String> skus, String type) {
        mSkus = skus;
        mType = type;
    }

    public List<String> getSkusList() {
        return mSkus;
    }

    public String getSkuType() {
        return mType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkus;
        private String mType;

        public Builder setSkusList(List<String> skus) {
            mSkus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            if (mType == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            if (mSkus == null) {
                throw new IllegalArgumentException("SKU list must be set");
            }
            return new SkuDetailsParams(mSkus, mType);
        }
    }
}
