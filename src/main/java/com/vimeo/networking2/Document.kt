package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [DocumentJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Document(
    val html: String? = null
)
