/*
 * Maps FeedItemConnections to and from a JSON object, handling only the related key and handing
 * its contents to the BasicConnection adapter obtained from Moshi. fromJson tracks with one mask
 * bit whether related appeared. If it did, fromJson calls the constructor directly; otherwise it
 * calls a cached reflective constructor so the default for related applies. toJson always writes
 * the related key.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class FeedItemConnectionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedItemConnections>() {
  private val options: JsonReader.Options = JsonReader.Options.of("related")

  private val nullableBasicConnectionAdapter: JsonAdapter<BasicConnection?> =
      moshi.adapter<BasicConnection?>(BasicConnection::class.java, emptySet(), "related")

  @Volatile
  private var constructorRef: Constructor<FeedItemConnections>? = null

  /**
   * 41 is the exact length of GeneratedJsonAdapter(FeedItemConnections).
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("FeedItemConnections").append(')') }

  override fun fromJson(reader: JsonReader): FeedItemConnections {
    var related: BasicConnection? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          related = nullableBasicConnectionAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must also be consumed, including whole nested objects or arrays, or the next
          // selectName would read it as a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is -1 with bit 0x1 cleared. An explicit JSON null for related also counts as present,
    // so it replaces the default with null.
    if (mask0 == 0xfffffffe.toInt()) {
      return FeedItemConnections(
        related
      )
    }
    val localConstructor: Constructor<FeedItemConnections> = this.constructorRef ?:
        FeedItemConnections::class.java.getDeclaredConstructor(
        BasicConnection::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        related,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FeedItemConnections?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("related")
    nullableBasicConnectionAdapter.toJson(writer, value_.related)
    writer.endObject()
  }
}
