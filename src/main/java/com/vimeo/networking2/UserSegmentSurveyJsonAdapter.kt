/*
 * Converts a UserSegmentSurvey to and from a JSON object keyed resource_key, uri, title,
 * analytics_id and questions. fromJson matches keys through the options table and reads values
 * with two nested adapters taken from the Moshi instance. It records which keys it saw in a bit
 * mask, and that mask decides between the plain constructor and a cached reflective one that fills
 * defaults. toJson writes the five keys back in the same order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSegmentSurveyJsonAdapter(moshi: Moshi) : JsonAdapter<UserSegmentSurvey>() {
    /**
     * The position of each name here is the index selectName returns, so it must match the branch
     * numbers in fromJson and the bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "resource_key",
        "uri",
        "title",
        "analytics_id",
        "questions"
    )

    /**
     * One adapter serves all four string properties; the third argument only labels it with the
     * first of them.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(),
        "resourceKey"
    )

    private val nullableListOfSurveyQuestionAdapter: JsonAdapter<List<SurveyQuestion>?> = moshi.adapter<List<SurveyQuestion>?>(
        Types.newParameterizedType(
            MutableList::class.java,
            SurveyQuestion::class.java
        ), emptySet(),
        "questions"
    )

    @Volatile
    private var constructorRef: Constructor<UserSegmentSurvey>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserSegmentSurvey)"

    override fun fromJson(reader: JsonReader): UserSegmentSurvey {
        reader.beginObject()
        // Bit n of mask0 is cleared once the n-th property has been read.
        var mask0 = -1
        var resourceKey: String? = null
        var uri: String? = null
        var title: String? = null
        var analyticsId: String? = null
        var questions: List<SurveyQuestion>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    resourceKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    analyticsId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    questions = nullableListOfSurveyQuestionAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so the name and
                    // its whole value are skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 to 4 from -1 leaves -32, so this holds only when all five keys appeared,
        // even if some were null. Example: {"uri":"x","title":null} clears bits 1 and 2, giving
        // -7, so resourceKey, analyticsId and questions take their defaults.
        if (mask0 == -32) {
            return UserSegmentSurvey(
                resourceKey = resourceKey,
                uri = uri,
                title = title,
                analyticsId = analyticsId,
                questions = questions
            )
        }
        // Some properties were absent, so the synthetic constructor fills in their defaults.
        val localConstructor: Constructor<UserSegmentSurvey> = this.constructorRef
            ?: UserSegmentSurvey::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            resourceKey,
            uri,
            title,
            analyticsId,
            questions,
            mask0,
            null
        )
    }

    /**
     * Always writes all five keys. A null value_ is rejected, so nullable values need the adapter
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: UserSegmentSurvey?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resource_key")
        nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("analytics_id")
        nullableStringAdapter.toJson(writer, value_.analyticsId)
        writer.name("questions")
        nullableListOfSurveyQuestionAdapter.toJson(writer, value_.questions)
        writer.endObject()
    }
}
