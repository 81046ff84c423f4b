/*
 * Converts InvalidParameter to and from a JSON object with the keys field, error_code, error and
 * developer_message, reading and writing every value as a nullable string through one shared
 * adapter. fromJson records in a bit mask which keys appeared. It builds the object directly when
 * all four were seen, and otherwise through a cached reflective constructor that fills the missing
 * ones with defaults. toJson writes the four names in the same fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
public class InvalidParameterJsonAdapter(moshi: Moshi) : JsonAdapter<InvalidParameter>() {
  /**
   * The position of each name here is the branch number that selectName yields in fromJson, so the
   * two orders must match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("field", "error_code", "error",
      "developer_message")

  /**
   * One adapter serves all four properties, since each of them is a String?.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "field")

  @Volatile
  private var constructorRef: Constructor<InvalidParameter>? = null

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("InvalidParameter").append(')') }

  public override fun fromJson(reader: JsonReader): InvalidParameter {
    var field: String? = null
    var errorCode: String? = null
    var error: String? = null
    var developerMessage: String? = null
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          field = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          errorCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          developerMessage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is consumed, both name and value, so the loop can continue; it leaves
          // the mask unchanged.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffff0.toInt()) {
      return InvalidParameter(
        field = field,
        errorCode = errorCode,
        error = error,
        developerMessage = developerMessage
      )
    }
    // For example, a body with only error_code and error leaves mask0 at 0xfffffff9, so bits 0 and
    // 3 tell the constructor to use defaults for field and developerMessage.
    val localConstructor: Constructor<InvalidParameter> = this.constructorRef ?:
        InvalidParameter::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        field,
        errorCode,
        error,
        developerMessage,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: InvalidParameter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("field")
    nullableStringAdapter.toJson(writer, value_.field)
    writer.name("error_code")
    nullableStringAdapter.toJson(writer, value_.errorCode)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("developer_message")
    nullableStringAdapter.toJson(writer, value_.developerMessage)
    writer.endObject()
  }
}
