package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [ConnectedAppListJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class ConnectedAppList(
    val total: Int? = null,
    val data: List<ConnectedApp>? = null,
    @Json(name = "filtered_total")
    val filteredTotal: Int? = null
)
