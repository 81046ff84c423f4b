package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [InvalidParameterJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class InvalidParameter(
    val field: String? = null,
    @Json(name = "error_code")
    val errorCode: String? = null,
    val error: String? = null,
    @Json(name = "developer_message")
    val developerMessage: String? = null
)
