/*
 * Converts ConnectedAppList to and from JSON objects with the keys total, data and filtered_total,
 * using one nullable Int adapter for both counts and a nullable list adapter for data. fromJson
 * tracks which keys are present in a bit mask and picks the primary constructor or a cached
 * reflective defaults constructor. toJson writes the three keys back in a fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ConnectedAppList JSON adapter.
 *
 * @property nullableIntAdapter Nullable Moshi JSON adapter.
 * @property nullableListOfConnectedAppAdapter Nullable Moshi JSON adapter.
 * @property options That represent the selection set when reading Json.
 */
class ConnectedAppListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConnectedAppList>() {
    /**
     * selectName indices 0, 1 and 2 map to total, data and filtered_total in the branches of
     * fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "total",
            "data",
            "filtered_total"
        )

    /**
     * Shared by total and filtered_total, since both are nullable Ints.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "total"
        )

    private val nullableListOfConnectedAppAdapter: JsonAdapter<List<ConnectedApp>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ConnectedApp::class.java
            ),
            emptySet(),
            "data"
        )

    @Volatile
    private var constructorRef: Constructor<ConnectedAppList>? = null

    /**
     * 38 is the exact length: 21 prefix characters, 16 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("ConnectedAppList")
            append(')')
        }

    override fun fromJson(reader: JsonReader): ConnectedAppList {
        reader.beginObject()
        var total: Int? = null
        var data: List<ConnectedApp>? = null
        var filteredTotal: Int? = null
        // Bits 0 to 2 start set and are cleared as their keys are read, null values included, so
        // only absent keys fall back to defaults.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    total = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    data = this.nullableListOfConnectedAppAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    filteredTotal = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three low bits are cleared. Example: {"total": 5} leaves -1 and not
        // 1 = 0xfffffffe, so the else branch runs and data and filtered_total take their defaults.
        return if (mask == 0xfffffff8.toInt()) {
            ConnectedAppList(
                total,
                data,
                filteredTotal
            )
        } else {
            // The parameter types must match the synthetic constructor's signature: the three
            // fields, the int mask, then the marker class, for which null is passed below.
            val localConstructor: Constructor<ConnectedAppList> =
                this.constructorRef ?: ConnectedAppList::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    List::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                total,
                data,
                filteredTotal,
                mask,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ConnectedAppList?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the same order as in options, and each adapter writes its own value, null
        // included.
        writer.beginObject()
        writer.name("total")
        this.nullableIntAdapter.toJson(writer, value_.total)
        writer.name("data")
        this.nullableListOfConnectedAppAdapter.toJson(writer, value_.data)
        writer.name("filtered_total")
        this.nullableIntAdapter.toJson(writer, value_.filteredTotal)
        writer.endObject()
    }
}
