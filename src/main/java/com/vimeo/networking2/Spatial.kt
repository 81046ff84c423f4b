package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [SpatialJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Spatial(
    @Json(name = "projection")
    val spatialProjection: String? = null,
    @Json(name = "stereo_format")
    val stereoFormat: String? = null
)
