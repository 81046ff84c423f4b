/*
 * Converts EditSession to and from a JSON object using Moshi. fromJson matches each key against
 * the fixed options list and reads its value through one of three shared nullable adapters. It
 * also records in a bitmask which of the seven properties appeared. The mask then selects either
 * the plain constructor or a reflected default-filling constructor, which is cached in
 * constructorRef after its first lookup. toJson writes every property back under the same keys in
 * the same order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EditSessionJsonAdapter(moshi: Moshi) : JsonAdapter<EditSession>() {
    /**
     * Key order fixes the index that selectName returns, so each when branch number and mask bit
     * below must match its key's position here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_music_licensed",
            "is_max_resolution",
            "vsid",
            "result_video_hash",
            "has_watermark",
            "is_rated",
            "min_tier_for_movie")

    /**
     * One Boolean adapter serves all four Boolean properties, and a JSON null comes back as null
     * rather than failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isMusicLicensed")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "vsid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "resultVideoHash")

    /**
     * Volatile so a constructor stored by one thread is visible to others; threads racing on the
     * first lookup each store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<EditSession>? = null

    /**
     * Capacity 33 is the exact result length: 21 prefix characters, 11 for the class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("EditSession").append(')')
    }

    override fun fromJson(reader: JsonReader): EditSession {
        var isMusicLicensed: Boolean? = null
        var isMaxResolution: Boolean? = null
        var vsid: Int? = null
        var resultVideoHash: String? = null
        var hasWatermark: Boolean? = null
        var isRated: Boolean? = null
        var minTierForMovie: String? = null
        // Starts with every bit set; each property read clears its own bit, so bits still set mark
        // properties missing from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options; that key and its value are skipped,
            // so unknown fields are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so null is passed on rather than
                    // the property's default.
                    isMusicLicensed = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    isMaxResolution = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    vsid = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    resultVideoHash = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    hasWatermark = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    isRated = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    minTierForMovie = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
            }
        }
        reader.endObject()
        // -128 has only the low seven bits clear, meaning all seven keys appeared. If only vsid is
        // missing, bit 2 stays set and mask0 is -124, which takes the else branch.
        if (mask0 == -128) {
            return EditSession(
                    isMusicLicensed = isMusicLicensed,
                    isMaxResolution = isMaxResolution,
                    vsid = vsid,
                    resultVideoHash = resultVideoHash,
                    hasWatermark = hasWatermark,
                    isRated = isRated,
                    minTierForMovie = minTierForMovie
            )
        } else {
            // Some fields were absent; the synthetic defaults constructor fills them from the mask.
            val localConstructor: Constructor<EditSession> = this.constructorRef
                    ?: EditSession::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                            Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Passing mask0 tells the constructor which properties to default through its set
            // bits; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    isMusicLicensed,
                    isMaxResolution,
                    vsid,
                    resultVideoHash,
                    hasWatermark,
                    isRated,
                    minTierForMovie,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EditSession?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Each name is written and its value handed to the nullable adapter, which also accepts
        // null property values.
        writer.beginObject()
        writer.name("is_music_licensed")
        nullableBooleanAdapter.toJson(writer, value_.isMusicLicensed)
        writer.name("is_max_resolution")
        nullableBooleanAdapter.toJson(writer, value_.isMaxResolution)
        writer.name("vsid")
        nullableIntAdapter.toJson(writer, value_.vsid)
        writer.name("result_video_hash")
        nullableStringAdapter.toJson(writer, value_.resultVideoHash)
        writer.name("has_watermark")
        nullableBooleanAdapter.toJson(writer, value_.hasWatermark)
        writer.name("is_rated")
        nullableBooleanAdapter.toJson(writer, value_.isRated)
        writer.name("min_tier_for_movie")
        nullableStringAdapter.toJson(writer, value_.minTierForMovie)
        writer.endObject()
    }
}
