/*
 * Reads and writes FeaturesConfiguration as a JSON object whose only known key is play_tracking;
 * other keys are skipped. When the key is present, even as null, the parsed value goes straight to
 * the one-argument constructor. When it is absent, a reflective constructor call with the mask
 * lets the class apply its own default for playTracking.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class FeaturesConfigurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeaturesConfiguration>() {
  private val options: JsonReader.Options = JsonReader.Options.of("play_tracking")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
      emptySet(), "playTracking")

  @Volatile
  private var constructorRef: Constructor<FeaturesConfiguration>? = null

  /**
   * 43 is the exact length of GeneratedJsonAdapter(FeaturesConfiguration).
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("FeaturesConfiguration").append(')') }

  override fun fromJson(reader: JsonReader): FeaturesConfiguration {
    var playTracking: kotlin.Boolean? = null
    // Bit 0x1 is cleared once play_tracking is read, so the mask ends as 0xfffffffe if the key was
    // present and stays -1 if it was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          playTracking = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return FeaturesConfiguration(
        playTracking
      )
    }
    // Looked up once and then reused. Besides the Boolean, it takes the Int mask and a marker
    // argument, which is passed as null below.
    val localConstructor: Constructor<FeaturesConfiguration> = this.constructorRef ?:
        FeaturesConfiguration::class.java.getDeclaredConstructor(
        Boolean::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        playTracking,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FeaturesConfiguration?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("play_tracking")
    nullableBooleanAdapter.toJson(writer, value_.playTracking)
    writer.endObject()
  }
}
