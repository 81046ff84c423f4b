package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [VideoBadgeJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class VideoBadge(
    val festival: String? = null,
    val link: String? = null,
    val pictures: PictureCollection? = null,
    val text: String? = null,
    @Json(name = "type")
    val rawType: String? = null
)
