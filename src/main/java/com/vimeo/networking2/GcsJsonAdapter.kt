/*
 * Reads and writes Gcs values as JSON objects with the keys end_byte, start_byte and upload_link.
 * fromJson matches keys against a name table, decodes each value with a nested Moshi adapter, and
 * clears one bit per key found. If any key was missing, it builds the object through Kotlin's
 * default-argument constructor so the missing properties get their declared defaults. That
 * reflected constructor is cached in a volatile field after its first lookup.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [Gcs].
 */
class GcsJsonAdapter(moshi: Moshi) : JsonAdapter<Gcs>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "end_byte",
        "start_byte",
        "upload_link"
    )

    /**
     * Shared by end_byte and start_byte; the boxed Long type lets a JSON null decode to null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "endByte")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "uploadLink")

    @Volatile
    private var constructorRef: Constructor<Gcs>? = null

    /**
     * 25 is the exact length of GeneratedJsonAdapter(Gcs).
     */
    override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(").append("Gcs").append(')')
    }

    override fun fromJson(reader: JsonReader): Gcs {
        // Bit 0 is end_byte, bit 1 start_byte and bit 2 upload_link, and each is cleared when its
        // key is read, even when the value is null.
        var mask0 = -1
        var endByte: Long? = null

        var startByte: Long? = null

        var uploadLink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    endByte = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    startByte = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    uploadLink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()
        // All three keys read gives 0xFFFFFFF8. Missing upload_link gives 0xFFFFFFFC, so bit 2
        // stays set and the default-argument constructor supplies the default for uploadLink.
        return if (mask0 == 0xFFFFFFF8.toInt()) {
            Gcs(
                endByte = endByte,
                startByte = startByte,
                uploadLink = uploadLink
            )
        } else {
            // These parameter types must match the synthetic constructor exactly: the three
            // properties, the Int mask and the marker type.
            val localConstructor: Constructor<Gcs> = this.constructorRef ?:
            Gcs::class.java.getDeclaredConstructor(Long::class.javaObjectType, Long::class.javaObjectType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            localConstructor.newInstance(
                endByte,
                startByte,
                uploadLink,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null value rather than writing anything, so the output order is always end_byte,
     * start_byte, upload_link for a non-null Gcs.
     */
    override fun toJson(writer: JsonWriter, value_: Gcs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("end_byte")
        nullableLongAdapter.toJson(writer, value_.endByte)
        writer.name("start_byte")
        nullableLongAdapter.toJson(writer, value_.startByte)
        writer.name("upload_link")
        nullableStringAdapter.toJson(writer, value_.uploadLink)
        writer.endObject()
    }
}
