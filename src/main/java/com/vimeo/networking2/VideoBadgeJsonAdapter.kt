/*
 * Converts a VideoBadge to and from JSON keyed festival, link, pictures, text and type, where the
 * type key maps to the rawType property. fromJson reads strings with one shared adapter and
 * pictures with a PictureCollection adapter. Each key it sees is marked in a mask, and the mask
 * picks the direct constructor or the cached reflective one. The type extension in VideoBadgeUtils
 * turns the stored rawType into a VideoBadgeType and returns UNKNOWN when no value matches.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoBadgeJsonAdapter(moshi: Moshi) : JsonAdapter<VideoBadge>() {
    /**
     * Indices 0 to 4 here are the selectName results handled in fromJson and the mask bits, so the
     * order must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("festival",
        "link", "pictures", "text", "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "festival")

    private val nullablePictureCollectionAdapter: JsonAdapter<PictureCollection?> =
        moshi.adapter(PictureCollection::class.java, emptySet(), "pictures")

    /**
     * Cached after the first lookup, so later reads with missing keys skip the reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<VideoBadge>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VideoBadge)"

    override fun fromJson(reader: JsonReader): VideoBadge {
        // Bit n of mask0 is cleared once the n-th property has been read.
        var mask0 = -1
        var festival: String? = null
        var link: String? = null
        var pictures: PictureCollection? = null
        var text: String? = null
        var rawType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    festival = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    pictures = nullablePictureCollectionAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    // Kept as a raw string rather than an enum, so an unrecognised badge type
                    // still deserializes and survives a round trip through toJson.
                    rawType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                -1 -> { // Unknown Name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 means bits 0 to 4 were all cleared. Example: {"text":"a","type":"b"} clears bits 3
        // and 4, giving -25, so festival, link and pictures fall back to their defaults.
        if (mask0 == -32) {
            return VideoBadge(festival = festival, link = link, pictures = pictures, text = text,
                rawType = rawType)
        }
        // Some properties were absent, so the synthetic constructor fills in their defaults.
        val localConstructor: Constructor<VideoBadge> = this.constructorRef
            ?: VideoBadge::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                PictureCollection::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        return localConstructor.newInstance(festival, link, pictures, text, rawType, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: VideoBadge?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("festival")
        nullableStringAdapter.toJson(writer, value_.festival)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("pictures")
        nullablePictureCollectionAdapter.toJson(writer, value_.pictures)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        // The enum form is never written; the raw string goes back out unchanged under type.
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.rawType)
        writer.endObject()
    }
}
