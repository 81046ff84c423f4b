package com.evlevan.common.billing

/**
 * Kind of store product: a one-time in-app product or a subscription.
 */
enum class SkuType {
    Inapp,
    Subscription
}
