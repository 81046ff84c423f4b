package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [GcsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Gcs(
    @Json(name = "end_byte")
    val endByte: Long? = null,
    @Json(name = "start_byte")
    val startByte: Long? = null,
    @Json(name = "upload_link")
    val uploadLink: String? = null
)
