/*
 * Converts GroupFollowInteraction to and from a JSON object with six keys, handing each value to a
 * Moshi adapter that is created once in the constructor. Reading matches each key by its index in
 * a fixed name list and records which keys appeared in a bitmask. It then calls either the primary
 * constructor or a cached reflective constructor that fills in default values for absent keys.
 * Writing always emits all six keys in the same order.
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
 * [JsonAdapter] for [GroupFollowInteraction].
 */
class GroupFollowInteractionJsonAdapter(moshi: Moshi) : JsonAdapter<GroupFollowInteraction>() {
    /**
     * The position of each name is the index that selectName returns in fromJson, so reordering
     * this list would send values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("added", "added_time", "options", "uri", "type", "title")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "added"
    )

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(
        Date::class.java, emptySet(), "addedTime"
    )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(), "options"
    )

    /**
     * This one adapter serves uri, type and title, because all three are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "uri"
    )

    /**
     * Volatile makes a constructor cached by one thread visible to others; two threads racing on
     * the first lookup both find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<GroupFollowInteraction>? = null

    override fun toString(): String = StringBuilder(44).append("GeneratedJsonAdapter(").append("GroupFollowInteraction").append(')').toString()

    override fun fromJson(reader: JsonReader): GroupFollowInteraction {
        var _reader = reader
        _reader.beginObject()
        // A cleared bit marks a property that was read; set bits fall back to the constructor defaults.
        var mask0 = -1
        var added: Boolean? = null
        var addedTime: Date? = null
        var options: List<String>? = null
        var uri: String? = null
        var type: String? = null
        var title: String? = null
        while (_reader.hasNext()) {
            // selectName returns the key's index in the options list, or -1 for a name not in it.
            when (_reader.selectName(this.options)) {
                0 -> {
                    added = nullableBooleanAdapter.fromJson(_reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    addedTime = nullableDateAdapter.fromJson(_reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    options = nullableListOfStringAdapter.fromJson(_reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    uri = nullableStringAdapter.fromJson(_reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    type = nullableStringAdapter.fromJson(_reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    title = nullableStringAdapter.fromJson(_reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // -64 is -1 with its low six bits (0x1 through 0x20) cleared, meaning all six keys were
        // present, even with null values. For example, if only title is absent, bit 0x20 stays set
        // and the mask is -32, so the reflective path is taken.
        if (mask0 == -64) {
            return GroupFollowInteraction(
                added = added,
                addedTime = addedTime,
                options = options,
                uri = uri,
                rawType = type,
                title = title,
            )
        }
        // This constructor takes the six values, then the mask, then a marker parameter; it
        // applies the declared defaults for every parameter whose mask bit is still set.
        val localConstructor: Constructor<GroupFollowInteraction> = this.constructorRef
            ?: GroupFollowInteraction::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Date::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Null is passed for the trailing marker parameter, which only sets this constructor's
        // signature apart.
        return localConstructor.newInstance(
            added,
            addedTime,
            options,
            uri,
            type,
            title,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: GroupFollowInteraction?) {
        var _writer = writer
        // A null value is rejected here; wrapping the adapter with nullSafe() handles null before
        // this method is reached.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        _writer.beginObject()
        _writer.name("added")
        this.nullableBooleanAdapter.toJson(_writer, value_.added)
        _writer.name("added_time")
        this.nullableDateAdapter.toJson(_writer, value_.addedTime)
        _writer.name("options")
        this.nullableListOfStringAdapter.toJson(_writer, value_.options)
        _writer.name("uri")
        this.nullableStringAdapter.toJson(_writer, value_.uri)
        _writer.name("type")
        // The rawType property is written under the "type" key, the same key fromJson reads into
        // rawType, so values round-trip.
        this.nullableStringAdapter.toJson(_writer, value_.rawType)
        _writer.name("title")
        this.nullableStringAdapter.toJson(_writer, value_.title)
        _writer.endObject()
    }
}
