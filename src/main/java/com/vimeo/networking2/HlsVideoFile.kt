package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model read and written by [HlsVideoFileJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class HlsVideoFile(
    val link: String? = null,
    @Json(name = "link_expiration_time")
    val linkExpirationTime: Date? = null,
    val log: String? = null,
    val live: LiveHeartbeat? = null
)
