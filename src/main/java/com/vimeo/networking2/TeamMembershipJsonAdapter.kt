/*
 * Converts TeamMembership to and from JSON with Moshi across fourteen keys, several of which feed
 * differently named properties: permission_level fills role, role fills localizedRole and status
 * fills teamInviteStatus. fromJson reads the object in one pass, routes each recognized key
 * through a nullable adapter for its type and clears that key's bit in mask0. If all fourteen keys
 * appeared, the constructor is called directly. Otherwise a reflectively found constructor, cached
 * in constructorRef, receives the mask so each missing property takes its declared default.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class TeamMembershipJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TeamMembership>() {
    /**
     * The index of each name is the when branch and the bit position used in fromJson, from
     * access_grant at 0 (bit 0x1) to metadata at 13 (bit 0x2000), so changing this list means
     * renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_grant",
        "uri", "permission_level", "role", "invite_url", "email", "user", "created_time",
        "modified_time", "joined_time", "status", "resource_key", "has_folder_access",
        "metadata")

    private val nullableAccessGrantAdapter: JsonAdapter<AccessGrant?> =
            moshi.adapter(AccessGrant::class.java, emptySet(), "accessGrant")

    /**
     * Shared by the seven String properties, including those whose JSON keys differ from their
     * names.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "uri")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
            emptySet(), "user")

    /**
     * Shared by created_time, modified_time and joined_time; how a date value is parsed depends on
     * the Date adapter registered with this Moshi instance.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
            emptySet(), "createdTime")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasFolderAccess")

    /**
     * Built from a parameterized type so that Moshi resolves Metadata with
     * TeamMembershipConnections and BasicInteraction as its type arguments, rather than as a raw
     * Metadata.
     */
    private val nullableMetadataOfTeamMembershipConnectionsBasicInteractionAdapter:
            JsonAdapter<Metadata<TeamMembershipConnections, BasicInteraction>?> =
            moshi.adapter(Types.newParameterizedType(Metadata::class.java,
            TeamMembershipConnections::class.java, BasicInteraction::class.java), emptySet(),
            "metadata")

    @Volatile
    private var constructorRef: Constructor<TeamMembership>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("TeamMembership").append(')')
    }

    override fun fromJson(reader: JsonReader): TeamMembership {
        var accessGrant: AccessGrant? = null
        var uri: String? = null
        var role: String? = null
        var localizedRole: String? = null
        var inviteUrl: String? = null
        var email: String? = null
        var user: User? = null
        var createdTime: Date? = null
        var modifiedTime: Date? = null
        var joinedTime: Date? = null
        var teamInviteStatus: String? = null
        var resourceKey: String? = null
        var hasFolderAccess: Boolean? = null
        var metadata: Metadata<TeamMembershipConnections, BasicInteraction>? = null
        // Each bit cleared in mask0 marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the key is none of the fourteen names, and its name and value are skipped
            // so extra fields do not fail parsing; a key seen twice keeps its last value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    accessGrant = nullableAccessGrantAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    role = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    localizedRole = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    inviteUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    createdTime = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    modifiedTime = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    joinedTime = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    teamInviteStatus = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    resourceKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    hasFolderAccess = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    metadata =
                        nullableMetadataOfTeamMembershipConnectionsBasicInteractionAdapter.fromJson(
                                reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffc000 is -1 with the low fourteen bits cleared, so the direct path needs every key
        // present. Example: a body without has_folder_access and metadata leaves bits 0x1000 and
        // 0x2000 set, so mask0 is 0xfffff000 and those two properties take their defaults. Keys
        // present with JSON null clear their bit and keep null.
        if (mask0 == 0xffffc000.toInt()) {
            return TeamMembership(
                accessGrant,
                uri,
                role,
                localizedRole,
                inviteUrl,
                email,
                user,
                createdTime,
                modifiedTime,
                joinedTime,
                teamInviteStatus,
                resourceKey,
                hasFolderAccess,
                metadata
            )
        } else {
            // Missing properties are filled in by the synthetic defaults constructor.
            val localConstructor: Constructor<TeamMembership> =
                    this.constructorRef ?: TeamMembership::class.java.getDeclaredConstructor(
                    AccessGrant::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    User::class.java,
                    Date::class.java,
                    Date::class.java,
                    Date::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Metadata::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The parameter types looked up above must match the fourteen properties in
            // declaration order, with a boxed Boolean and a raw Metadata because generics are
            // erased. They are followed by a primitive int for the mask and the marker type, and
            // the null passed last fills that marker.
            return localConstructor.newInstance(
                accessGrant,
                uri,
                role,
                localizedRole,
                inviteUrl,
                email,
                user,
                createdTime,
                modifiedTime,
                joinedTime,
                teamInviteStatus,
                resourceKey,
                hasFolderAccess,
                metadata,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TeamMembership?) {
        if (value_ == null) {
            // Callers that may hold null must use nullSafe(), which writes JSON null without
            // entering this method.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are passed to their adapters rather than skipped, so whether their keys
        // appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("access_grant")
        nullableAccessGrantAdapter.toJson(writer, value_.accessGrant)
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        // The role property is written under permission_level and localizedRole under role,
        // mirroring fromJson so that a round trip keeps each value in place.
        writer.name("permission_level")
        nullableStringAdapter.toJson(writer, value_.role)
        writer.name("role")
        nullableStringAdapter.toJson(writer, value_.localizedRole)
        writer.name("invite_url")
        nullableStringAdapter.toJson(writer, value_.inviteUrl)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.name("created_time")
        nullableDateAdapter.toJson(writer, value_.createdTime)
        writer.name("modified_time")
        nullableDateAdapter.toJson(writer, value_.modifiedTime)
        writer.name("joined_time")
        nullableDateAdapter.toJson(writer, value_.joinedTime)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.teamInviteStatus)
        writer.name("resource_key")
        nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.name("has_folder_access")
        nullableBooleanAdapter.toJson(writer, value_.hasFolderAccess)
        writer.name("metadata")
        nullableMetadataOfTeamMembershipConnectionsBasicInteractionAdapter.toJson(writer,
                value_.metadata)
        writer.endObject()
    }
}
