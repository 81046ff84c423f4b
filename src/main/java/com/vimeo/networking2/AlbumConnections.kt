package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [AlbumConnectionsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class AlbumConnections(
    val videos: BasicConnection? = null,
    @Json(name = "available_videos")
    val availableVideos: BasicConnection? = null
)
