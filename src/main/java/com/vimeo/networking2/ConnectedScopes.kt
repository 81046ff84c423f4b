package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [ConnectedScopesJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class ConnectedScopes(
    @Json(name = "publish_to_social")
    val publishToSocial: List<String>? = null,
    val simulcast: List<String>? = null
)
