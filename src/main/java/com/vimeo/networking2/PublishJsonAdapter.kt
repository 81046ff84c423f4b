/*
 * Converts Publish to and from a JSON object with a nullable "enabled" boolean and a nullable
 * "time" date. fromJson marks each key it sees in a bitmask. It builds Publish directly when both
 * keys appeared, otherwise through a cached default-argument constructor. toJson writes both keys.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@OptIn(ExperimentalStdlibApi::class)
internal class PublishJsonAdapter(moshi: Moshi) : JsonAdapter<Publish>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "time")

    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Publish").append(')')
    }

    /**
     * javaObjectType asks for the boxed Boolean type, so the adapter can yield null for a JSON
     * null. The constructor lookup below names the same boxed class.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "enabled")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(), "time")

    @Volatile
    private var constructorRef: Constructor<Publish>? = null

    public override fun fromJson(reader: JsonReader): Publish {
        var enabled: Boolean? = null
        var time: Date? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    enabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    time = nullableDateAdapter.fromJson(reader)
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
        // 0xfffffffc has bits 0 and 1 clear, so the direct constructor runs only when both enabled
        // and time were read. With only "enabled" present the mask is 0xfffffffe, bit 1 stays set,
        // and time takes its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return Publish(
                    enabled = enabled,
                    time = time
            )
        }
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: Publish::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Date::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
        ).apply {
            // Stored so that later calls skip getDeclaredConstructor. The field is @Volatile, so a
            // stored reference is seen by other threads.
            this@PublishJsonAdapter.constructorRef = this
        }
        return localConstructor.newInstance(
                enabled,
                time,
                mask0,
                null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Publish?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        nullableBooleanAdapter.toJson(writer, value_.enabled)
        writer.name("time")
        nullableDateAdapter.toJson(writer, value_.time)
        writer.endObject()
    }
}
