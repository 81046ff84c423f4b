/*
 * Converts FollowInteraction objects to and from JSON objects with the keys added, added_time,
 * options and uri, using Moshi. Reading matches each key against a prebuilt name table, hands its
 * value to a nested adapter for that type, and records in a bitmask which keys were present. That
 * mask then decides whether the plain constructor or Kotlin's default-argument constructor builds
 * the result. Writing emits the four keys in a fixed order. The reflected default-argument
 * constructor is looked up once and kept in a shared field for later reads.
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

/**
 * [JsonAdapter] for [FollowInteraction].
 */
class FollowInteractionJsonAdapter(moshi: Moshi) : JsonAdapter<FollowInteraction>() {
    /**
     * The order of these names must match the numbered branches in fromJson, because selectName
     * returns the position of the matched name, or -1 when none matches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "added",
        "added_time",
        "options",
        "uri"
    )

    /**
     * The boxed Boolean type lets a JSON null decode to null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "added")

    private val nullableDateAdapter: JsonAdapter<Date?> =
        moshi.adapter(Date::class.java, emptySet(), "addedTime")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                String::class.java
            ), emptySet(), "options"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "uri")

    @Volatile
    private var constructorRef: Constructor<FollowInteraction>? = null

    /**
     * Capacity 39 is the exact length of GeneratedJsonAdapter(FollowInteraction).
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("FollowInteraction").append(')')
    }

    override fun fromJson(reader: JsonReader): FollowInteraction {
        // Starts with every bit set, and each key read clears its own bit (added is bit 0 through
        // uri at bit 3), so a bit still set marks a property absent from the JSON.
        var mask0 = -1
        var added: Boolean? = null

        var addedTime: Date? = null

        var options: List<String>? = null

        var uri: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped to leave the reader at the next
                    // key.
                    reader.skipValue()
                }
                0 -> {
                    added = nullableBooleanAdapter.fromJson(reader)
                    // A key present with an explicit null still clears its bit, so null is passed
                    // rather than the property's default.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    addedTime = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    options = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()
        // All four keys seen leaves 0xFFFFFFF0. For example, JSON holding only uri gives
        // 0xFFFFFFF7, so bits 0 to 2 stay set and the default-argument constructor fills added,
        // addedTime and options with their declared defaults.
        return if (mask0 == 0xFFFFFFF0.toInt()) {
            FollowInteraction(
                added = added,
                addedTime = addedTime,
                options = options,
                uri = uri
            )
        } else {
            val localConstructor: Constructor<FollowInteraction> = this.constructorRef ?:
            FollowInteraction::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                Date::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask and a null marker fill the trailing parameters of the synthetic
            // constructor, and its set bits tell it which arguments to replace with defaults.
            localConstructor.newInstance(
                added,
                addedTime,
                options,
                uri,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FollowInteraction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("added")
        nullableBooleanAdapter.toJson(writer, value_.added)
        writer.name("added_time")
        nullableDateAdapter.toJson(writer, value_.addedTime)
        writer.name("options")
        nullableListOfStringAdapter.toJson(writer, value_.options)
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        writer.endObject()
    }
}
