// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public List<Product> getProductList() {
        return mProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> mProducts;

        public Builder setProductList(List<Product> products) {
            if (products == null || products.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            mProducts = new ArrayList<>(products);
            return this;
        }

        /**
         * Unlike the real library, this build does not reject a product list that mixes product
         * types.
         */
        public QueryProductDetailsParams build() {
            if (mProducts == null) {
                throw new IllegalArgumentException("Product list must be set.");
            }
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {
        private final String mProductId;
        private final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public String getProductId() {
            return mProductId;
        }

        public String getProductType() {
            return mProductType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mProductId;
            private String mProductType;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                if (mProductId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (mProductType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                return new Product(mProductId, mProductType);
            }
        }
    }
}
