package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [ConnectedAppInteractionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class ConnectedAppInteraction(
    @Json(name = "all_scopes")
    val allScopes: ConnectedScopes? = null,
    @Json(name = "is_connected")
    val isConnected: Boolean? = null,
    val options: List<String>? = null,
    val uri: String? = null
)
