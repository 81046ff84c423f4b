package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model read and written by [SubscriptionRenewalJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class SubscriptionRenewal(
    @Json(name = "display_date")
    val displayDate: String? = null,
    @Json(name = "renewal_date")
    val renewalDate: Date? = null
)
