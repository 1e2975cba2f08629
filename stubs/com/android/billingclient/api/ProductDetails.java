// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing): a product and its
// offers, as the stand-in BillingClient's catalogue lists it. A subscription has one offer with one
// monthly pricing phase; a one-time product has no subscription offers.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType, long priceAmountMicros, String formattedPrice) {
        mProductId = productId;
        mProductType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            PricingPhase phase = new PricingPhase(formattedPrice, priceAmountMicros, "P1M");
            mSubscriptionOfferDetails = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + "-base", new PricingPhases(Collections.singletonList(phase))));
        } else {
            // A one-time product ignores the price arguments here, whereas the real ProductDetails
            // exposes its price through getOneTimePurchaseOfferDetails, which this stub lacks.
            mSubscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            mOfferToken = offerToken;
            mPricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> mPhases;

        PricingPhases(List<PricingPhase> phases) {
            mPhases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPhases;
        }
    }

    public static final class PricingPhase {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mBillingPeriod;

        PricingPhase(String formattedPrice, long priceAmountMicros, String billingPeriod) {
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = priceAmountMicros;
            mBillingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        /**
         * Every phase reports the one shared BillingClient.CURRENCY code, where the real library
         * gives each product its own currency.
         */
        public String getPriceCurrencyCode() {
            return BillingClient.CURRENCY.getCurrencyCode();
        }

        public String getBillingPeriod() {
            return mBillingPeriod;
        }
    }
}
