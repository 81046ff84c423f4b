package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [GroupConnectionsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class GroupConnections(
    val users: BasicConnection? = null,
    val videos: BasicConnection? = null
)
