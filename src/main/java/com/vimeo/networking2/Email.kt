package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [EmailJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Email(
    val email: String? = null
)
