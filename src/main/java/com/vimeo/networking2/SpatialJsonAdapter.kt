/*
 * Converts Spatial objects to and from JSON objects keyed "projection" and "stereo_format".
 * fromJson reads each key through one shared nullable string adapter and notes in a bit mask which
 * keys appeared. It then calls either the plain constructor or, if a key was absent, the reflected
 * default-argument constructor cached in constructorRef. toJson writes both keys in that same
 * order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SpatialJsonAdapter(moshi: Moshi) : JsonAdapter<Spatial>() {
    private val options: JsonReader.Options = JsonReader.Options.of("projection", "stereo_format")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "spatialProjection")

    @Volatile
    private var constructorRef: Constructor<Spatial>? = null

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Spatial").append(')')
    }

    override fun fromJson(reader: JsonReader): Spatial {
        var spatialProjection: String? = null
        var stereoFormat: String? = null
        // Every bit starts set. Reading projection clears bit 0 and reading stereo_format clears
        // bit 1, even when the JSON value is null, so an explicit null is kept rather than
        // replaced by a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // projection
                    spatialProjection = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // stereo_format
                    stereoFormat = nullableStringAdapter.fromJson(reader)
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
        @Suppress("UNCHECKED_CAST")
        if (mask0 == 0xfffffffc.toInt()) {
            return Spatial(
                spatialProjection = spatialProjection,
                stereoFormat = stereoFormat,
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                localConstructor =
                    Spatial::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                spatialProjection,
                stereoFormat,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Spatial?) {
        if (value_ == null) {
            // Only non-null values are accepted here; Moshi's nullSafe() wrapper deals with null
            // before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("projection")
        nullableStringAdapter.toJson(writer, value_.spatialProjection)
        writer.name("stereo_format")
        nullableStringAdapter.toJson(writer, value_.stereoFormat)
        writer.endObject()
    }
}
