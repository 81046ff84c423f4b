/*
 * Maps AlbumEmbed to and from a JSON object with the single key "html", which a nullable String
 * adapter reads and writes. If "html" is absent, fromJson creates the object with its default
 * through the reflected Kotlin defaults constructor, cached in constructorRef.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/* Generated code */
@Suppress("NAME_SHADOWING", "DEPRECATION", "MayBeConstant", "RedundantVisibilityModifier", "LocalVariableName", "SpellCheckingInspection", "LongLine", "REDUNDANT_PROJECTION")
public class AlbumEmbedJsonAdapter(moshi: Moshi) : JsonAdapter<AlbumEmbed>() {
  private val options: JsonReader.Options = JsonReader.Options.of("html")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "html")

  @Volatile
  private var constructorRef: Constructor<AlbumEmbed>? = null

  /**
   * 32 equals the length of "GeneratedJsonAdapter(AlbumEmbed)", so the builder never grows.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AlbumEmbed").append(')') }

  public override fun fromJson(reader: JsonReader): AlbumEmbed {
    var html: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          html = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared, which is reached only when "html" was read, even as
    // null. An empty object leaves mask0 at -1 and takes the default path.
    return if (mask0 == 0xfffffffe.toInt()) {
      // Every property was read, so no defaults are needed.
      AlbumEmbed(
        html
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?:
          AlbumEmbed::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }).newInstance(
              html,
              mask0,
              null
          )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AlbumEmbed?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The html key is always written, and its value, null included, is passed to the string
    // adapter.
    writer.beginObject()
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.html)
    writer.endObject()
  }
}
