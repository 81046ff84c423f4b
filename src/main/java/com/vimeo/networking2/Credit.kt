package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [CreditJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Credit(
    val name: String? = null,
    val role: String? = null,
    val uri: String? = null,
    val user: User? = null,
    val video: Video? = null
)
