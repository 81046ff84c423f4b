package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [FeedItemConnectionsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class FeedItemConnections(
    val related: BasicConnection? = null
)
