/*
 * Reads and writes a DefaultConnection as a JSON object with the keys options, a string list, and
 * uri, a string, both of which may be null. fromJson marks each key it reads by clearing a bit in
 * a mask. It then chooses the primary constructor when both keys were seen, and otherwise a
 * defaults constructor looked up once by reflection and kept in constructorRef. toJson writes
 * options and then uri.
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
 * See [DefaultConnection].
 */
class DefaultConnectionJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultConnection>() {
    /**
     * The index of each name is what selectName returns to fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "options",
        "uri"
    )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                setOf(), "options")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java,
                setOf(), "uri")

    /**
     * This field starts as null and is set the first time a key is missing; a volatile write lets
     * other threads reuse it.
     */
    @Volatile
    private var constructorRef: Constructor<DefaultConnection>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DefaultConnection").append(')')
    }

    override fun fromJson(reader: JsonReader): DefaultConnection {
        // This local variable shadows the options field, which is why selectName below has to name
        // this.options.
        var options: List<String>? = null
        var uri: String? = null
        // Bit 0 stands for options and bit 1 for uri. The mask is -1 until a key clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    options = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every property was read: use the primary constructor. Otherwise the synthetic
        // defaults constructor fills in the properties whose bits are still set in the mask.
        return when (mask0) {
            // For example, if both keys are read the mask is 0xfffffffc and this branch runs. If
            // only uri is read the mask is 0xfffffffe, so options takes its default through the
            // else branch.
            0xfffffffc.toInt() -> DefaultConnection(
                options = options,
                uri = uri
            )
            else -> {
                // The parameter types are List, String, the int mask and the marker type, and
                // newInstance must pass its arguments in that order.
                val constructor = this.constructorRef ?: DefaultConnection::class.java.getDeclaredConstructor(
                    java.util.List::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                constructor.newInstance(
                    options,
                    uri,
                    mask0,
                    null
                )
            }
        }
    }

    /**
     * Calling this with null throws instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: DefaultConnection?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("options")
        nullableListOfStringAdapter.toJson(writer, value_.options)

        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        writer.endObject()
    }
}
