package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PublishOptionItemJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class PublishOptionItem(
    val id: String? = null,
    val name: String? = null
)
