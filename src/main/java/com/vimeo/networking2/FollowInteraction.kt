package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model read and written by [FollowInteractionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class FollowInteraction(
    val added: Boolean? = null,
    @Json(name = "added_time")
    val addedTime: Date? = null,
    val options: List<String>? = null,
    val uri: String? = null
)
