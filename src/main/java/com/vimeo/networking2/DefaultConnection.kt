package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [DefaultConnectionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class DefaultConnection(
    val options: List<String>? = null,
    val uri: String? = null
)
