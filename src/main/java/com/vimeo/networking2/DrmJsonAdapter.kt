/*
 * Converts JSON objects with a "widevine" key to and from Drm, handing the nested object to a
 * DashVideoFile adapter obtained from the supplied Moshi. fromJson notes in mask0 whether the key
 * appeared, then picks either the plain constructor or a default-argument constructor found by
 * reflection and cached in constructorRef. toJson always emits the key.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DrmJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Drm>() {
  private val options: JsonReader.Options = JsonReader.Options.of("widevine")

  private val nullableDashVideoFileAdapter: JsonAdapter<DashVideoFile?> =
      moshi.adapter(DashVideoFile::class.java, emptySet(), "widevine")

  @Volatile
  private var constructorRef: Constructor<Drm>? = null

  override fun toString(): String = buildString(25) {
      append("GeneratedJsonAdapter(").append("Drm").append(')') }

  override fun fromJson(reader: JsonReader): Drm {
    var widevine: DashVideoFile? = null
    // Bit 0 is cleared once "widevine" is read, including when its value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          widevine = nullableDashVideoFileAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A present key yields 0xfffffffe and the plain constructor. An absent key leaves -1, which
    // makes the reflective constructor apply the declared default for widevine.
    return if (mask0 == 0xfffffffe.toInt()) {
      Drm(
        widevine = widevine
      )
    } else {
      val localConstructor: Constructor<Drm> = this.constructorRef ?:
          Drm::class.java.getDeclaredConstructor(DashVideoFile::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          widevine,
          mask0,
          null
      )
    }
  }

  /**
   * Null values_ throw, so callers needing nullable output must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Drm?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("widevine")
    nullableDashVideoFileAdapter.toJson(writer, value_.widevine)
    writer.endObject()
  }
}
