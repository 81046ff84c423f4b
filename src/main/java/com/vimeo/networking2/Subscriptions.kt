package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [SubscriptionsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Subscriptions(
    val comment: Boolean = false,
    val credit: Boolean = false,
    val like: Boolean = false,
    val reply: Boolean = false,
    val follow: Boolean = false,
    @Json(name = "video_available")
    val videoAvailable: Boolean = false,
    @Json(name = "followed_user_video_available")
    val followedUserVideoAvailable: Boolean = false
)
