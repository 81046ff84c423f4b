package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PictureJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Picture(
    val height: Int? = null,
    val link: String? = null,
    @Json(name = "link_with_play_button")
    val linkWithPlayButton: String? = null,
    @Json(name = "resource_key")
    val resourceKey: String? = null,
    val width: Int? = null
)
