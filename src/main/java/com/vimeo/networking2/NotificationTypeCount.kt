package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [NotificationTypeCountJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class NotificationTypeCount(
    @Json(name = "account_expiration_warning")
    val accountExpirationWarningTotal: Int? = null,
    val comment: Int? = null,
    val credit: Int? = null,
    val follow: Int? = null,
    @Json(name = "followed_user_video_available")
    val followedUserVideoAvailable: Int? = null,
    val like: Int? = null,
    val mention: Int? = null,
    val reply: Int? = null,
    val share: Int? = null,
    @Json(name = "storage_warning")
    val storageWarning: Int? = null,
    @Json(name = "video_available")
    val videoAvailable: Int? = null,
    @Json(name = "vod_preorder_available")
    val vodPreorderAvailable: Int? = null,
    @Json(name = "vod_purchase")
    val vodPurchase: Int? = null,
    @Json(name = "vod_rental_expiration_warning")
    val vodRentalExpirationWarning: Int? = null
)
