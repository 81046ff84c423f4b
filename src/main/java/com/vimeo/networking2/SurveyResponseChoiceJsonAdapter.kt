/*
 * Converts SurveyResponseChoice objects to and from JSON objects with the keys analytics_id,
 * resource_key and title, all handled by one shared nullable-String adapter. fromJson records in a
 * bitmask which keys appeared. It then calls either the plain three-argument constructor or a
 * default-applying constructor that is looked up by reflection and cached. toJson writes all three
 * keys in a fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SurveyResponseChoiceJsonAdapter(moshi: Moshi) : JsonAdapter<SurveyResponseChoice>() {
    /**
     * The position of each name here is the value selectName returns (0, 1 or 2), so reordering
     * these names means changing the when branches and mask bits in fromJson too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("analytics_id", "resource_key", "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "analyticsId")

    @Volatile
    private var constructorRef: Constructor<SurveyResponseChoice>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("SurveyResponseChoice").append(')')
    }

    override fun fromJson(reader: JsonReader): SurveyResponseChoice {
        var analyticsId: String? = null
        var resourceKey: String? = null
        var title: String? = null
        // All bits start set, and reading a key clears its bit, so a bit left set marks a property
        // that keeps its default. A repeated key overwrites the value and clears the same bit
        // again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    analyticsId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    resourceKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Names not in options give -1, and the whole value is skipped, so unknown
                    // keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1, 2 and 4 cleared is -8, meaning every key appeared, even if its value was
        // an explicit null. Without title, mask0 is -4, and the set bit 4 tells the constructor to
        // use title's default.
        if (mask0 == -8) {
            return SurveyResponseChoice(analyticsId, resourceKey, title)
        }
        // Some properties were absent: use the synthetic constructor that applies their default values.
        val localConstructorRef = this.constructorRef
        val localConstructor: Constructor<SurveyResponseChoice> =
        localConstructorRef ?: SurveyResponseChoice::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
                this.constructorRef= it
            }
        return localConstructor.newInstance(analyticsId, resourceKey, title, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: SurveyResponseChoice?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("analytics_id")
        this.nullableStringAdapter.toJson(writer, value_.analyticsId)
        writer.name("resource_key")
        this.nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
