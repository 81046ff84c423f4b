/*
 * Converts between a JSON object and PlayProgress with Moshi, reading only the "seconds" key and
 * skipping any other key. fromJson records in a bit mask whether the key appeared, then calls
 * either the plain constructor or a cached reflective constructor that fills absent properties
 * with their Kotlin defaults. toJson always writes the one key and hands the nullable Int to an
 * adapter taken from the shared Moshi instance.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [com.squareup.moshi.JsonAdapter] for [PlayProgress].
 * This class is constructed reflectively by Moshi using Kotlin code gen.
 */
@Suppress("DEPRECATION", "ArrayInDataClass", "LocalVariableName", "RedundantVisibilityModifier")
public class PlayProgressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayProgress>() {
    private val options: JsonReader.Options = JsonReader.Options.of("seconds")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "seconds")

    @Volatile
    private var constructorRef: Constructor<PlayProgress>? = null

    /**
     * Capacity 34 is the exact length of "GeneratedJsonAdapter(PlayProgress)": 21 + 12 + 1
     * characters.
     */
    public override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("PlayProgress").append(')') }

    public override fun fromJson(reader: JsonReader): PlayProgress {
        var seconds: Int? = null
        // All bits start set, and reading "seconds" clears bit 0. That turns -1 into 0xfffffffe,
        // so the equality test below means the key was seen, even when its value was a JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    seconds = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000001).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 0xfffffffe.toInt()) {
            // All fields were present, use the primary constructor
            PlayProgress(seconds)
        } else {
            // When "seconds" is absent the mask stays -1. Passing it to the defaulting constructor
            // leaves bit 0 set, so the property takes its declared default instead of null.
            val localConstructor = constructorRef ?:
                PlayProgress::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it }

            localConstructor.newInstance(seconds, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: PlayProgress?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("seconds")
        nullableIntAdapter.toJson(writer, value_.seconds)
        writer.endObject()
    }
}
