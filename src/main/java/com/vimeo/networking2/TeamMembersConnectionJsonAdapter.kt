/*
 * Converts TeamMembersConnection objects to and from JSON objects with Moshi, mapping five
 * snake_case keys onto nullable properties. fromJson reads the object in one pass, matches each
 * key against the options table and reads its value with a nullable adapter. As it goes, it
 * records in mask0 which keys appeared. When all five keys appeared it calls the constructor
 * directly; otherwise a reflective constructor cached in constructorRef receives the mask, so
 * unread properties take their declared defaults.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TeamMembersConnectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TeamMembersConnection>() {
    /**
     * The position of each name is the index selectName returns, and that index picks both a when
     * branch and a mask bit, so reordering or inserting a name means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("invites_remaining",
        "max_seats", "options", "uri", "total")

    /**
     * One Int? adapter is reused for invites_remaining, max_seats and total.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "invitesRemaining")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "options")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "uri")

    @Volatile
    private var constructorRef: Constructor<TeamMembersConnection>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("TeamMembersConnection").append(')')
    }

    override fun fromJson(reader: JsonReader): TeamMembersConnection {
        var invitesRemaining: Int? = null
        var maxSeats: Int? = null
        var options: List<String>? = null
        var uri: String? = null
        var total: Int? = null
        // Each bit cleared in mask0 marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1, and both the name and the value are skipped; a repeated key
            // overwrites the earlier value and clears the same bit again.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    invitesRemaining = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    maxSeats = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    options = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, so this holds only when every key was
        // present; a key given as JSON null still counts and stays null instead of taking a
        // default. Example: {"uri":"a","total":3} leaves mask0 at 0xffffffe7 with bits 0 to 2 set,
        // so invitesRemaining, maxSeats and options get their defaults.
        if (mask0 == 0xffffffe0.toInt()) {
            return TeamMembersConnection(
                invitesRemaining,
                maxSeats,
                options,
                uri,
                total
            )
        } else {
            // Missing properties are filled in by the synthetic defaults constructor.
            val localConstructor: Constructor<TeamMembersConnection> =
                    this.constructorRef ?: TeamMembersConnection::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    List::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // mask0 is passed unchanged because its set bits are exactly the unread properties;
            // the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                invitesRemaining,
                maxSeats,
                options,
                uri,
                total,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TeamMembersConnection?) {
        if (value_ == null) {
            // Callers that may hold null must wrap the adapter with nullSafe(), which writes JSON
            // null without reaching this method.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("invites_remaining")
        nullableIntAdapter.toJson(writer, value_.invitesRemaining)
        writer.name("max_seats")
        nullableIntAdapter.toJson(writer, value_.maxSeats)
        writer.name("options")
        nullableListOfStringAdapter.toJson(writer, value_.options)
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
