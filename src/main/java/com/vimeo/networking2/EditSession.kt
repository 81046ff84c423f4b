package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [EditSessionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class EditSession(
    @Json(name = "is_music_licensed")
    val isMusicLicensed: Boolean? = null,
    @Json(name = "is_max_resolution")
    val isMaxResolution: Boolean? = null,
    val vsid: Int? = null,
    @Json(name = "result_video_hash")
    val resultVideoHash: String? = null,
    @Json(name = "has_watermark")
    val hasWatermark: Boolean? = null,
    @Json(name = "is_rated")
    val isRated: Boolean? = null,
    @Json(name = "min_tier_for_movie")
    val minTierForMovie: String? = null
)
