package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [TeamBrandingJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class TeamBranding(
    @Json(name = "accent_color")
    val accentColor: String? = null,
    val id: Long? = null,
    @Json(name = "logo_uri")
    val logoUri: String? = null,
    @Json(name = "team_name")
    val name: String? = null,
    @Json(name = "owner_id")
    val ownerId: Long? = null,
    val pictures: PictureCollection? = null,
    val uri: String? = null
)
