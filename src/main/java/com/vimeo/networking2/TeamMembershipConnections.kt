package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [TeamMembershipConnectionsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class TeamMembershipConnections(
    val owner: TeamOwnerConnection? = null
)
