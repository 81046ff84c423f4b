package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PlayProgressJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class PlayProgress(
    val seconds: Int? = null
)
