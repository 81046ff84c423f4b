/*
 * Converts FacetOption to and from a JSON object with keys name, text and total. fromJson records
 * in a bit mask which keys appeared. If all three did, it calls the plain constructor; otherwise
 * it calls a cached constructor, found by reflection, that takes the mask so the class fills in
 * defaults for the missing fields. toJson writes the three keys in a fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class FacetOptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FacetOption>() {
  /**
   * selectName returns an index into this list, so the order here must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "text", "total")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "total")

  @Volatile
  private var constructorRef: Constructor<FacetOption>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("FacetOption").append(')') }

  override fun fromJson(reader: JsonReader): FacetOption {
    var name: kotlin.String? = null
    var text: kotlin.String? = null
    var total: kotlin.Int? = null
    // Every bit starts set, and reading a key clears its bit (name 0x1, text 0x2, total 0x4), even
    // when the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          total = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With only name present the mask ends as 0xfffffffe, not 0xfffffff8, so text and total take
    // their declared defaults through the path below.
    if (mask0 == 0xfffffff8.toInt()) {
      return FacetOption(
        name,
        text,
        total
      )
    }
    // Besides the three fields, this constructor takes the Int mask and a marker argument, which
    // is passed as null.
    val localConstructor: Constructor<FacetOption> = this.constructorRef ?:
        FacetOption::class.java.getDeclaredConstructor(
        kotlin.String::class.java,
        kotlin.String::class.java,
        Int::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        name,
        text,
        total,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FacetOption?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
