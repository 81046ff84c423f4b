package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [AddSubfolderInteractionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class AddSubfolderInteraction(
    @Json(name = "can_add_subfolders")
    val canAddSubfolders: Boolean? = null,
    @Json(name = "content_type")
    val contentType: String? = null,
    @Json(name = "subfolder_depth_limit_reached")
    val subfolderDepthLimitReached: Boolean? = null,
    val options: List<String>? = null,
    val uri: String? = null
)
