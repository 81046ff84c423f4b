/*
 * Decodes a Picture from a JSON object holding height, link, link_with_play_button, resource_key
 * and width, and encodes it back. fromJson routes each recognised key to an Int or String
 * delegate, records in a bit mask which keys were present, and then builds the object directly or
 * through the defaults constructor, whose reflective lookup is cached in constructorRef after the
 * first partial object. toJson needs no mask and writes all five keys every time.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * Maps Picture to and from JSON. Both directions use the snake-case keys "link_with_play_button"
 * and "resource_key". Renaming a key means changing options and toJson together.
 */
class PictureJsonAdapter(moshi: Moshi) : JsonAdapter<Picture>() {
    private val options: JsonReader.Options = JsonReader.Options.of("height", "link", "link_with_play_button",
            "resource_key", "width")

    /**
     * One Int adapter decodes both height and width; the String adapter below handles the three
     * text keys.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "height")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "link")

    @Volatile
    private var constructorRef: Constructor<Picture>? = null
    @kotlin.Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Picture {
        var height: Int? = null
        var link: String? = null
        var linkWithPlayButton: String? = null
        var resourceKey: String? = null
        var width: Int? = null
        // Bits 0x01 to 0x10 follow the order of options. A payload carrying only height and width
        // ends with -1 and ~0x01 and ~0x10, which is 0xFFFFFFEE, leaving link, linkWithPlayButton
        // and resourceKey to their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped, so a payload with extra fields still decodes.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    height = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    link = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
                2 -> {
                    linkWithPlayButton = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
                3 -> {
                    resourceKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }
                4 -> {
                    width = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE0 is -1 with the low five bits cleared, meaning every key was present; any of
        // those bits still set sends the call to the defaults constructor, which reads the mask to
        // decide which parameters take their declared defaults.
        if (mask0 == 0xFFFFFFE0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Picture(
                height = height,
                link = link,
                linkWithPlayButton = linkWithPlayButton,
                resourceKey = resourceKey,
                width = width
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: Picture::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The lookup types must list the five properties in constructor order, with height and
            // width as boxed Int because they may be null, then the primitive int mask and the
            // marker class; any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
            return localConstructor.newInstance(
               /* height = */ height,
               /* link = */ link,
               /* linkWithPlayButton = */ linkWithPlayButton,
               /* resourceKey = */ resourceKey,
               /* width = */ width,
               /* mask0 = */ mask0,
               /* DefaultConstructorMarker */ null
            )
        }
    }

    @kotlin.Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: Picture?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written even when a property is null; whether a null pair reaches the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("height")
        this.nullableIntAdapter.toJson(writer, value_.height)
        writer.name("link")
        this.nullableStringAdapter.toJson(writer, value_.link)
        writer.name("link_with_play_button")
        this.nullableStringAdapter.toJson(writer, value_.linkWithPlayButton)
        writer.name("resource_key")
        this.nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.name("width")
        this.nullableIntAdapter.toJson(writer, value_.width)
        writer.endObject()
    }

    /**
     * 29 is the exact length: 21 for "GeneratedJsonAdapter(", 7 for the class name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Picture").append(')')
    }
}
