/*
 * Reads and writes Preferences as a JSON object whose only known key, "videos", goes to the Moshi
 * adapter for VideosPreference; other keys are skipped. Parsing records in a bit mask whether the
 * key was present, so an absent "videos" falls back to the property's declared default rather than
 * becoming null. The reflective defaulting constructor is looked up once and stored in a volatile
 * field, so later parses on any thread can reuse it.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [com.squareup.moshi.JsonAdapter] for [Preferences].
 * This class is constructed reflectively by Moshi using Kotlin code gen.
 */
@Suppress("DEPRECATION", "ArrayInDataClass", "LocalVariableName", "RedundantVisibilityModifier")
public class PreferencesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Preferences>() {
    private val options: JsonReader.Options = JsonReader.Options.of("videos")

    private val nullableVideosPreferenceAdapter: JsonAdapter<VideosPreference?> =
            moshi.adapter(VideosPreference::class.java, emptySet(), "videos")

    @Volatile
    private var constructorRef: Constructor<Preferences>? = null

    /**
     * Capacity 33 matches "GeneratedJsonAdapter(Preferences)": 21 + 11 + 1 characters.
     */
    public override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("Preferences").append(')') }

    public override fun fromJson(reader: JsonReader): Preferences {
        var videos: VideosPreference? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    videos = nullableVideosPreferenceAdapter.fromJson(reader)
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
        // Only bit 0 can be cleared, so this test is true exactly when "videos" appeared. An
        // explicit JSON null still counts as present and passes null on.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All fields were present, use the primary constructor
            Preferences(videos)
        } else {
            val localConstructor = constructorRef ?:
                Preferences::class.java.getDeclaredConstructor(VideosPreference::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it }

            // The trailing null fills the marker parameter that tells the defaulting constructor
            // apart from the primary one.
            localConstructor.newInstance(videos, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: Preferences?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("videos")
        // A null value still goes through the nullable adapter. Whether the key is then written
        // depends on the writer's serializeNulls setting.
        nullableVideosPreferenceAdapter.toJson(writer, value_.videos)
        writer.endObject()
    }
}
