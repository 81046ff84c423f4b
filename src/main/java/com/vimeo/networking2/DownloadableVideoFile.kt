package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model read and written by [DownloadableVideoFileJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class DownloadableVideoFile(
    @Json(name = "public_name")
    val publicName: String? = null,
    val size: Long? = null,
    @Json(name = "size_short")
    val sizeShort: String? = null,
    val md5: String? = null,
    val link: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    @Json(name = "quality")
    val videoQuality: String? = null,
    @Json(name = "expires")
    val linkExpirationTime: Date? = null,
    val fps: Double? = null,
    @Json(name = "type")
    val rawType: String? = null
)
