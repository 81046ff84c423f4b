package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [AlbumEmbedJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class AlbumEmbed(
    val html: String? = null
)
