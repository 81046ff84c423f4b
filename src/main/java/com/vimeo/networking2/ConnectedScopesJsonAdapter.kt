/*
 * Reads and writes a ConnectedScopes as a JSON object with the keys publish_to_social and
 * simulcast, both string lists that may be null, and one list adapter serves both keys. fromJson
 * records which keys appeared in a bit mask. It then calls the plain constructor if both appeared,
 * or a defaults constructor found by reflection and kept in constructorRef if either was missing.
 * toJson writes both keys in a fixed order.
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
 * See [ConnectedScopes].
 */
class ConnectedScopesJsonAdapter(moshi: Moshi) : JsonAdapter<ConnectedScopes>() {
    /**
     * selectName returns a name's index in this list, so the order here must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "publish_to_social",
        "simulcast"
    )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                setOf(), "publishToSocial")

    /**
     * The constructor is looked up by reflection the first time a key is missing and is reused
     * after that. It is volatile so that a reference stored by one thread is seen by other
     * threads.
     */
    @Volatile
    private var constructorRef: Constructor<ConnectedScopes>? = null

    /**
     * 37 is the exact length of the result: the 21-character prefix, the 15-character class name
     * and the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ConnectedScopes").append(')')
    }

    override fun fromJson(reader: JsonReader): ConnectedScopes {
        var publishToSocial: List<String>? = null
        var simulcast: List<String>? = null
        // The mask starts with all 32 bits set, and reading a key clears its bit. If a key appears
        // twice, the later value wins, and clearing the same bit again changes nothing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    publishToSocial = nullableListOfStringAdapter.fromJson(reader)
                    // A JSON null still clears the bit, so an explicit null replaces the
                    // property's default instead of falling back to it.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    simulcast = nullableListOfStringAdapter.fromJson(reader)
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
            // This case matches only when bits 0 and 1 are both cleared. For example, if only
            // simulcast is present the mask is 0xfffffffd, so the else branch runs and
            // publishToSocial gets its default.
            0xfffffffc.toInt() -> ConnectedScopes(
                publishToSocial = publishToSocial,
                simulcast = simulcast
            )
            else -> {
                val constructor = this.constructorRef ?: ConnectedScopes::class.java.getDeclaredConstructor(
                    java.util.List::class.java,
                    java.util.List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                constructor.newInstance(
                    publishToSocial,
                    simulcast,
                    mask0,
                    null
                )
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: ConnectedScopes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("publish_to_social")
        nullableListOfStringAdapter.toJson(writer, value_.publishToSocial)

        writer.name("simulcast")
        nullableListOfStringAdapter.toJson(writer, value_.simulcast)
        writer.endObject()
    }
}
