package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model read and written by [TeamMembershipJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class TeamMembership(
    @Json(name = "access_grant")
    val accessGrant: AccessGrant? = null,
    val uri: String? = null,
    @Json(name = "permission_level")
    val role: String? = null,
    @Json(name = "role")
    val localizedRole: String? = null,
    @Json(name = "invite_url")
    val inviteUrl: String? = null,
    val email: String? = null,
    val user: User? = null,
    @Json(name = "created_time")
    val createdTime: Date? = null,
    @Json(name = "modified_time")
    val modifiedTime: Date? = null,
    @Json(name = "joined_time")
    val joinedTime: Date? = null,
    @Json(name = "status")
    val teamInviteStatus: String? = null,
    @Json(name = "resource_key")
    val resourceKey: String? = null,
    @Json(name = "has_folder_access")
    val hasFolderAccess: Boolean? = null,
    val metadata: Metadata<TeamMembershipConnections, BasicInteraction>? = null
)
