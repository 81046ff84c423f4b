package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [SsoDomainJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class SsoDomain(
    val uri: String? = null,
    @Json(name = "domain_name")
    val domainName: String? = null,
    @Json(name = "connect_url")
    val connectUrl: String? = null
)
