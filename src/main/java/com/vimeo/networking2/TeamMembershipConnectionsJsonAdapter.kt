/*
 * Converts TeamMembershipConnections to and from a JSON object with a single "owner" key, handing
 * the owner value to Moshi's adapter for TeamOwnerConnection. fromJson records in mask0 whether
 * the key was seen. If it was, fromJson calls the constructor directly; if not, it uses a cached
 * reflective constructor that applies the declared default.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TeamMembershipConnectionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TeamMembershipConnections>() {
    private val options: JsonReader.Options = JsonReader.Options.of("owner")

    private val nullableTeamOwnerConnectionAdapter: JsonAdapter<TeamOwnerConnection?> =
            moshi.adapter(TeamOwnerConnection::class.java, emptySet(), "owner")

    @Volatile
    private var constructorRef: Constructor<TeamMembershipConnections>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("TeamMembershipConnections").append(')')
    }

    override fun fromJson(reader: JsonReader): TeamMembershipConnections {
        var owner: TeamOwnerConnection? = null
        // Each bit cleared in mask0 marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Any key other than owner returns -1 and is skipped together with its value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    owner = nullableTeamOwnerConnectionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 0 was cleared, so owner was present; an explicit JSON null still
        // counts as present and yields a null owner instead of the default.
        if (mask0 == 0xfffffffe.toInt()) {
            return TeamMembershipConnections(
                owner
            )
        } else {
            // Missing properties are filled in by the synthetic defaults constructor.
            val localConstructor: Constructor<TeamMembershipConnections> =
                    this.constructorRef ?:
                    TeamMembershipConnections::class.java.getDeclaredConstructor(
                    TeamOwnerConnection::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Here mask0 is still -1, so the mask bit for owner is set, and the null owner
            // argument is replaced by the property's declared default.
            return localConstructor.newInstance(
                owner,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TeamMembershipConnections?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("owner")
        nullableTeamOwnerConnectionAdapter.toJson(writer, value_.owner)
        writer.endObject()
    }
}
