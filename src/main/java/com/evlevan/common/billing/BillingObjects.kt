package com.evlevan.common.billing

/**
 * Result of a billing details query: the products found in the store and the user's purchases of
 * the queried type.
 */
data class BillingObjects(
    val products: List<ProductDetails>,
    val purchases: List<PurchaseDetail>
)

fun interface QueryBillingDetailsListener {
    fun onBillingDetailsResponse(@BillingResponseCode result: Int, billingObjects: BillingObjects?)
}
