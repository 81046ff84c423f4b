package com.vimeo.networking2

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model read and written by [PublishJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Publish(
    val enabled: Boolean? = null,
    val time: Date? = null
)
