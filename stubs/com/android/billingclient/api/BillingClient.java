// Stand-in for Google Play Billing 5.1.0 (com.android.billingclient:billing). There is no Play store:
// - startConnection always connects (onBillingSetupFinished(OK)); calls made while not connected
//   answer SERVICE_DISCONNECTED;
// - querySkuDetailsAsync / queryProductDetailsAsync list every asked id with a price in yen (the
//   number in the id when it has one of 100 or more, e.g. "monthly_400" costs 400; otherwise 120 for
//   a one-time product and 480 for a subscription);
// - the account is UNPAID: queryPurchasesAsync lists no purchase, and launchBillingFlow ends with
//   onPurchasesUpdated(USER_CANCELED, null) (the user closed the payment sheet).
// Only a test's own call changes that: setTestPurchase(type, id) puts an owned purchase on the
// account, approveNextTestPurchaseFlow() makes the next launched flow buy its product, and
// resetTestAccount() empties the account again. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    static final Currency CURRENCY = Currency.getInstance(Locale.JAPAN);
    private static final Pattern PRICE_IN_ID = Pattern.compile("(\\d{3,})");

    // The store account, shared by every client of the process as the Play store account is.
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static boolean sApproveNextFlow = false;

    /** For tests only: puts an owned (purchased, not yet acknowledged) product on the account. */
    public static void setTestPurchase(String productType, String productId) {
        synchronized (sPurchases) {
            sPurchases.add(new Purchase(productId, productType, UUID.randomUUID().toString(),
                    System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED));
        }
    }

    /** For tests only: the next launchBillingFlow buys its product instead of being cancelled. */
    public static void approveNextTestPurchaseFlow() {
        synchronized (sPurchases) {
            sApproveNextFlow = true;
        }
    }

    /** For tests only: the account owns nothing again. */
    public static void resetTestAccount() {
        synchronized (sPurchases) {
            sPurchases.clear();
            sApproveNextFlow = false;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mConnected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!mPendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(mContext, mListener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public synchronized boolean isReady() {
        return mConnected;
    }

    public void startConnection(final BillingClientStateListener listener) {
        synchronized (this) {
            mConnected = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public synchronized void endConnection() {
        mConnected = false;
    }

    private static long priceYen(String productId, String type) {
        Matcher m = PRICE_IN_ID.matcher(productId);
        if (m.find()) {
            return Long.parseLong(m.group(1));
        }
        return ProductType.SUBS.equals(type) ? 480 : 120;
    }

    private static String formatYen(long yen) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.JAPAN);
        format.setCurrency(CURRENCY);
        return format.format(yen);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final boolean connected = isReady();
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
                    return;
                }
                List<SkuDetails> list = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    long yen = priceYen(sku, params.getSkuType());
                    list.add(new SkuDetails(sku, params.getSkuType(), yen * 1000000L, formatYen(yen)));
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final boolean connected = isReady();
        post(new Runnable() {
            @Override
            public void run() {
                List<ProductDetails> list = new ArrayList<>();
                if (!connected) {
                    listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), list);
                    return;
                }
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    long yen = priceYen(product.getProductId(), product.getProductType());
                    list.add(new ProductDetails(product.getProductId(), product.getProductType(), yen * 1000000L, formatYen(yen)));
                }
                listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final boolean connected = isReady();
        post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> list = new ArrayList<>();
                if (!connected) {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), list);
                    return;
                }
                synchronized (sPurchases) {
                    for (Purchase purchase : sPurchases) {
                        if (purchase.getProductType().equals(params.getProductType())) {
                            list.add(purchase);
                        }
                    }
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        final SkuDetails sku = params.getSkuDetails();
        final Purchase bought;
        synchronized (sPurchases) {
            for (Purchase purchase : sPurchases) {
                if (purchase.getProducts().contains(sku.getSku())) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                }
            }
            if (sApproveNextFlow) {
                sApproveNextFlow = false;
                bought = new Purchase(sku.getSku(), sku.getType(), UUID.randomUUID().toString(),
                        System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED);
                sPurchases.add(bought);
            } else {
                bought = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (bought != null) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(bought);
                    mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                } else {
                    mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final boolean connected = isReady();
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"));
                    return;
                }
                Purchase found = null;
                synchronized (sPurchases) {
                    for (Purchase purchase : sPurchases) {
                        if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                            found = purchase;
                        }
                    }
                }
                if (found == null) {
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token"));
                } else {
                    found.acknowledge();
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                }
            }
        });
    }
}
