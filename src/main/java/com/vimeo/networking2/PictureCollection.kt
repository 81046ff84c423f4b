package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PictureCollectionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class PictureCollection(
    val active: Boolean? = null,
    val link: String? = null,
    @Json(name = "type")
    val rawType: String? = null,
    @Json(name = "resource_key")
    val resourceKey: String? = null,
    val sizes: List<Picture>? = null,
    val uri: String? = null
)
