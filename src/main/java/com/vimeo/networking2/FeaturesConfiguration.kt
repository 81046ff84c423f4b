package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [FeaturesConfigurationJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class FeaturesConfiguration(
    @Json(name = "play_tracking")
    val playTracking: Boolean? = null
)
