/*
 * Converts a UserSegmentSurveyList, holding a list of UserSegmentSurvey plus total and
 * filtered_total counts, to and from JSON. fromJson reads the three keys through one shared Int
 * adapter and a list adapter, then picks a constructor by the mask of keys seen. toJson writes
 * total, data and filtered_total in that order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSegmentSurveyListJsonAdapter(moshi: Moshi) : JsonAdapter<UserSegmentSurveyList>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "total",
        "data",
        "filtered_total"
    )

    /**
     * javaObjectType gives java.lang.Integer, so a JSON null can be read and written; the same
     * adapter also serves filtered_total.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType, emptySet(),
        "total"
    )

    private val nullableListOfUserSegmentSurveyAdapter: JsonAdapter<List<UserSegmentSurvey>?> = moshi.adapter<List<UserSegmentSurvey>?>(
        Types.newParameterizedType(
            MutableList::class.java,
            UserSegmentSurvey::class.java
        ), emptySet(),
        "data"
    )

    @Volatile
    private var constructorRef: Constructor<UserSegmentSurveyList>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserSegmentSurveyList)"

    override fun fromJson(reader: JsonReader): UserSegmentSurveyList {
        reader.beginObject()
        var total: Int? = null
        var data: List<UserSegmentSurvey>? = null
        var filteredTotal: Int? = null
        // Bit n of mask0 is cleared once the n-th property has been read.
        var mask0 = -1
        // A duplicate key overwrites the earlier value, and a key given as null still clears its
        // bit.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    data = nullableListOfUserSegmentSurveyAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    filteredTotal = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 to 2 from -1 leaves -8, so only input carrying all three keys takes this
        // path. Example: {"total":5} clears bit 0 only, giving -2, so data and filteredTotal come
        // from their defaults.
        if (mask0 == -8) {
            return UserSegmentSurveyList(
                total = total,
                data = data,
                filteredTotal = filteredTotal
            )
        }
        // Some properties were absent, so the synthetic constructor fills in their defaults.
        val localConstructor: Constructor<UserSegmentSurveyList> = this.constructorRef
            ?: UserSegmentSurveyList::class.java.getDeclaredConstructor(
                Int::class.javaObjectType, List::class.java, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The lookup above and these arguments follow the property order plus the Int mask and a
        // marker. Adding a property means changing them, the options table and the -8 check
        // together.
        return localConstructor.newInstance(
            total,
            data,
            filteredTotal,
            mask0,
            null
        )
    }

    /**
     * Writes every key even when its value is null; only a null value_ itself is refused.
     */
    override fun toJson(writer: JsonWriter, value_: UserSegmentSurveyList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("data")
        nullableListOfUserSegmentSurveyAdapter.toJson(writer, value_.data)
        writer.name("filtered_total")
        nullableIntAdapter.toJson(writer, value_.filteredTotal)
        writer.endObject()
    }
}
