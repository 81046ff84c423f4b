/*
 * Reads and writes a PictureCollection as a JSON object with the keys active, link, type,
 * resource_key, sizes and uri. fromJson matches each key against options, decodes its value with
 * one of three delegate adapters taken from Moshi at construction, and clears that key's bit in a
 * mask. The mask then picks the plain constructor or a reflective call to the defaults
 * constructor, whose lookup is cached in constructorRef. toJson writes the same six keys with the
 * same delegates. The "type" key fills rawType, which the type extension in PictureCollectionUtils
 * maps to a PictureType.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class PictureCollectionJsonAdapter(moshi: Moshi) : JsonAdapter<PictureCollection>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches and
     * mask bits in fromJson depend on this order; inserting a key means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active", "link", "type", "resource_key", "sizes",
            "uri")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
            "active")

    /**
     * This one String adapter serves link, type, resource_key and uri alike.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "link")

    private val nullableListOfPictureAdapter: JsonAdapter<List<Picture>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Picture::class.java), emptySet(), "sizes")

    /**
     * Volatile, so a constructor found by one thread is seen by the others; two threads decoding
     * their first partial object at once may each do the lookup and store it.
     */
    @Volatile
    private var constructorRef: Constructor<PictureCollection>? = null
    @kotlin.Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PictureCollection {
        var active: Boolean? = null
        var link: String? = null
        var rawType: String? = null
        var resourceKey: String? = null
        var sizes: List<Picture>? = null
        var uri: String? = null
        // Starts with all 32 bits set; bit n stands for the nth name in options and is cleared
        // once that key is read, even when its value is JSON null, so an explicit null is passed
        // as null instead of the default. A repeated key overwrites the earlier value and leaves
        // its bit cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so the name and
                    // then its value must both be skipped to reach the next pair.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    active = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    link = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
                2 -> {
                    rawType = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
                3 -> {
                    resourceKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }
                4 -> {
                    sizes = this.nullableListOfPictureAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    uri = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // Clearing all six low bits gives 0xFFFFFFC0. If only active and uri arrive, mask0 is
        // 0xFFFFFFDE, so bits 0x02 to 0x10 stay set and the else branch gives link, rawType,
        // resourceKey and sizes their declared defaults; an empty object leaves -1 and defaults
        // everything.
        if (mask0 == 0xFFFFFFC0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PictureCollection(
                active = active,
                link = link,
                rawType = rawType,
                resourceKey = resourceKey,
                sizes = sizes,
                uri = uri
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: PictureCollection::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            return localConstructor.newInstance(
               /* active = */ active,
               /* link = */ link,
               /* rawType = */ rawType,
               /* resourceKey = */ resourceKey,
               /* sizes = */ sizes,
               /* uri = */ uri,
               /* mask0 = */ mask0,
               /* DefaultConstructorMarker */ null
            )
        }
    }

    @kotlin.Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PictureCollection?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        this.nullableBooleanAdapter.toJson(writer, value_.active)
        writer.name("link")
        this.nullableStringAdapter.toJson(writer, value_.link)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.rawType)
        writer.name("resource_key")
        this.nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.name("sizes")
        this.nullableListOfPictureAdapter.toJson(writer, value_.sizes)
        writer.name("uri")
        this.nullableStringAdapter.toJson(writer, value_.uri)
        writer.endObject()
    }

    /**
     * The capacity of 39 is the exact result length: 21 characters of "GeneratedJsonAdapter(", 17
     * of the class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PictureCollection").append(')')
    }
}
