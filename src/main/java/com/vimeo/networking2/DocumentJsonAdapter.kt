/*
 * Converts JSON objects that have one "html" key to and from Document, using a nullable string
 * adapter taken from the supplied Moshi. fromJson records whether the key appeared, then either
 * calls the plain constructor or a mask-taking constructor that is found by reflection and cached
 * in constructorRef. toJson always emits the key.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DocumentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Document>() {
  private val options: JsonReader.Options = JsonReader.Options.of("html")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "html")

  @Volatile
  private var constructorRef: Constructor<Document>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Document").append(')') }

  override fun fromJson(reader: JsonReader): Document {
    var html: String? = null
    // All bits start set. Reading "html" clears bit 0, even when its JSON value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          html = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "html" was present, the mask is 0xfffffffe and the value goes straight in. If it was
    // absent, the mask stays -1, so the Kotlin default-argument constructor applies the declared
    // default.
    return if (mask0 == 0xfffffffe.toInt()) {
      Document(
        html = html
      )
    } else {
      val localConstructor: Constructor<Document> = this.constructorRef ?:
          Document::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          html,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Document?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.html)
    writer.endObject()
  }
}
