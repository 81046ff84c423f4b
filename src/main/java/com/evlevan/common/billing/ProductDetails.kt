package com.evlevan.common.billing

/**
 * Store details of a product, as built by BillingManager.queryBillingObjectsAsync from the
 * library's product details: either a one-time product or a subscription with its offers.
 */
sealed class ProductDetails {
    abstract val sku: String
    abstract val title: String
    abstract val description: String
}

data class InappDetails(
    override val sku: String,
    override val title: String,
    override val description: String,
    val priceDetails: PriceDetails
) : ProductDetails()

data class SubscriptionDetails(
    override val sku: String,
    override val title: String,
    override val description: String,
    val offers: List<SubscriptionOffer>
) : ProductDetails()

/**
 * One base plan of a subscription, with its offer when there is one (offerId null for the base
 * plan itself).
 */
data class SubscriptionOffer(
    val basePlanId: String,
    val offerId: String?,
    val pricingPhases: List<SubscriptionPricingPhase>
)

data class SubscriptionPricingPhase(
    val pricingDetails: PriceDetails,
    val billingPeriod: String,
    val cycleCount: Int,
    val recurrenceMode: Int
)

data class PriceDetails(
    val formattedPrice: String,
    val priceAmountInMicros: Long,
    val priceCurrencyCode: String
)
