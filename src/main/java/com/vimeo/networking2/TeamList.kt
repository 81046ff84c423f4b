package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [TeamListJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class TeamList(
    val total: Int? = null,
    val data: List<Team>? = null,
    @Json(name = "filtered_total")
    val filteredTotal: Int? = null
)
