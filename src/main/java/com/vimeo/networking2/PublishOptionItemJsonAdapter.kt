/*
 * Converts PublishOptionItem to and from a JSON object with string "id" and "name" keys, using one
 * nullable String adapter for both. fromJson notes each present key in a bitmask. It calls the
 * primary constructor when both keys appeared and a cached default-argument constructor otherwise.
 * toJson writes both keys.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
internal class PublishOptionItemJsonAdapter(moshi: Moshi) : JsonAdapter<PublishOptionItem>() {
    /**
     * Index 0 is "id" and index 1 is "name". These indices pick the when branches and the mask bit
     * each key clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PublishOptionItem").append(')')
    }

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "id")

    @Volatile
    private var constructorRef: Constructor<PublishOptionItem>? = null

    public override fun fromJson(reader: JsonReader): PublishOptionItem {
        var id: String? = null
        var name: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options gives -1, so its name and value are skipped and the mask stays
            // unchanged.
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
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
        // Example: an empty object leaves mask0 at -1, which is not 0xfffffffc, so both id and
        // name are left to the constructor's defaults.
        if (mask0 == 0xfffffffc.toInt()) {
            return PublishOptionItem(
                    id = id,
                    name = name
            )
        }
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: PublishOptionItem::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
        ).apply {
            this@PublishOptionItemJsonAdapter.constructorRef = this
        }
        return localConstructor.newInstance(
                id,
                name,
                mask0,
                null
        )
    }

    /**
     * Throws on a null value. Otherwise it writes both keys even when a field is null, and the
     * writer decides how nulls are emitted.
     */
    public override fun toJson(writer: JsonWriter, value_: PublishOptionItem?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
