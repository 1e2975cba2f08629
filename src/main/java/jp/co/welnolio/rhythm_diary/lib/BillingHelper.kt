/*
 * Holds a fixed list of subscription product ids and fetches a localized display price for each
 * one from Play Billing. buildAllSubscriptionsQueryParams launches work on the IO dispatcher and
 * awaits getAllSubscriptionLocalizedPrices. That function wraps the callback-based product details
 * query as a suspend call, then maps each product to an id and price pair. The pairs are then
 * handed to the callback on the Main dispatcher. A failed query produces an empty list rather than
 * an error.
 */
package jp.co.welnolio.rhythm_diary.lib

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object BillingHelper {
    /**
     * This order sets the order of products in the request, but the result follows whatever order
     * the returned details list has.
     */
    private val _allSubscriptionIds = listOf(
        "monthly_01",
        "monthly_s",
        "monthly_400",
        "monthly_400_bo"
    )
    val allSubscriptionIds: List<String>
        get() = _allSubscriptionIds

    /**
     * This is an exact, case-sensitive match against the fixed ids above.
     */
    fun isValidSubscriptionId(skuId: String): Boolean {
        return _allSubscriptionIds.contains(skuId)
    }

    fun buildAllSubscriptionsQueryParams(billingClient: BillingClient,
                                         callback: (List<Pair<String, String>>) -> Unit ) {
        // Each call creates its own scope that nothing keeps or cancels, so the callback fires
        // whenever the query finishes.
        CoroutineScope(Dispatchers.IO).launch {
            //all subscriptions
            val list = getAllSubscriptionLocalizedPrices(billingClient)
            //off the IO thread
            withContext(Dispatchers.Main) {
                //and then call the callback method
                callback(list)
            }
        }
    }

    //call this method from an IO coroutine scope
    suspend fun getAllSubscriptionLocalizedPrices(billingClient: BillingClient): List<Pair<String, String>> {
        val productDetailList = queryAllSubscriptionDetails(billingClient, _allSubscriptionIds)
        // Only products present in the response are mapped, so the result can be shorter than the
        // id list. Each price is the first pricing phase of the first offer, and a product with no
        // offer or phase gets an empty string.
        return productDetailList.map {
            //データなしはとりあえず空文字
            val localizedPrice = it.subscriptionOfferDetails?.firstOrNull()
                ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: ""
            Pair(it.productId, localizedPrice)
        }
    }

    private suspend fun queryAllSubscriptionDetails(billingClient: BillingClient, productIds: List<String>):
            List<ProductDetails> = suspendCancellableCoroutine { continuation ->
        val productList = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
        // Only an OK response code resumes with the returned details. Any other code resumes with
        // an empty list, so callers cannot tell a failure from no products.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                continuation.resume(productDetailsList)
            } else {
                continuation.resume(emptyList())
            }
        }
    }
}
