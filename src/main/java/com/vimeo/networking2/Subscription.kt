package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [SubscriptionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Subscription(
    val renewal: SubscriptionRenewal? = null,
    val trial: SubscriptionTrial? = null,
    val billing: Billing? = null
)
