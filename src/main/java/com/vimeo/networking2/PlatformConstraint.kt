package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PlatformConstraintJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class PlatformConstraint(
    val duration: Int? = null,
    val size: Long? = null
)
