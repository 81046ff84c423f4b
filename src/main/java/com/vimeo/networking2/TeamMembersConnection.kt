package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [TeamMembersConnectionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class TeamMembersConnection(
    @Json(name = "invites_remaining")
    val invitesRemaining: Int? = null,
    @Json(name = "max_seats")
    val maxSeats: Int? = null,
    val options: List<String>? = null,
    val uri: String? = null,
    val total: Int? = null
)
