package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [TagJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Tag(
    val canonical: String? = null,
    val metadata: Metadata<AlbumConnections?, AlbumInteractions?>? = null,
    val name: String? = null,
    @Json(name = "resource_key")
    val resourceKey: String? = null,
    val uri: String? = null
)
