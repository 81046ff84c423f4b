/*
 * Maps PlatformConstraint to and from a JSON object with the keys duration and size. fromJson
 * reads duration as a boxed Int and size as a boxed Long, tracking in a two-bit mask which keys
 * appeared, then builds the object directly or through the cached defaults constructor. toJson
 * writes both keys back in the same order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class PlatformConstraintJsonAdapter(moshi: Moshi) : JsonAdapter<PlatformConstraint>() {
    private val options: JsonReader.Options = JsonReader.Options.of("duration", "size")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "duration")

    /**
     * size goes through a Long adapter, so values beyond the Int range survive the round trip.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<PlatformConstraint>? = null
    @kotlin.Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PlatformConstraint {
        var duration: Int? = null
        var size: Long? = null
        // Bit 0x01 marks duration and 0x02 marks size; each is cleared when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    duration = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    size = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
            }
        }
        reader.endObject()
        // With both keys read the mask is 0xFFFFFFFC. If only duration arrives it stays
        // 0xFFFFFFFE, so the reflective path runs and size takes its declared default.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PlatformConstraint(duration = duration, size = size)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: PlatformConstraint::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Arguments are positional: duration, size, the mask that selects defaults, then null
            // for the marker parameter.
            return localConstructor.newInstance(duration, size, mask0, null)
        }
    }

    @kotlin.Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PlatformConstraint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("duration")
        this.nullableIntAdapter.toJson(writer, value_.duration)
        writer.name("size")
        this.nullableLongAdapter.toJson(writer, value_.size)
        writer.endObject()
    }

    /**
     * 40 is the exact length: 21 for "GeneratedJsonAdapter(", 18 for the class name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("PlatformConstraint").append(')')
    }
}
