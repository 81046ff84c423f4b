package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [NotificationListJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class NotificationList(
    val total: Int? = null,
    val page: Int? = null,
    @Json(name = "per_page")
    val perPage: Int? = null,
    val paging: Paging? = null,
    val data: List<Notification>? = null,
    @Json(name = "filtered_total")
    val filteredTotal: Int? = null
)
