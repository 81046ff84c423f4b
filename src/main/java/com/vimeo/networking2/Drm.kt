package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [DrmJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Drm(
    val widevine: DashVideoFile? = null
)
