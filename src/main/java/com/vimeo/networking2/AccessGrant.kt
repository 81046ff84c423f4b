package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [AccessGrantJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class AccessGrant(
    val folder: Folder? = null,
    @Json(name = "permission_policy")
    val permissionPolicy: PermissionPolicy? = null
)
