package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [PrivacyJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Privacy(
    val add: Boolean? = null,
    @Json(name = "_bypass_token")
    val bypassToken: String? = null,
    @Json(name = "comments")
    val commentPrivacy: String? = null,
    val download: Boolean? = null,
    @Json(name = "embed")
    val embedPrivacy: String? = null,
    val password: String? = null,
    @Json(name = "view")
    val viewPrivacy: String? = null
)
