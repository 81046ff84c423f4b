/*
 * Maps AlbumConnections to and from a JSON object whose "videos" and "available_videos" values are
 * both read and written by the one BasicConnection adapter. fromJson clears a bit of mask0 for
 * each key seen. If either key is absent, it builds the object through the reflected Kotlin
 * defaults constructor cached in constructorRef.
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
public class AlbumConnectionsJsonAdapter(moshi: Moshi) : JsonAdapter<AlbumConnections>() {
  private val options: JsonReader.Options = JsonReader.Options.of("videos", "available_videos")

  /**
   * Serves both properties, since they share the type BasicConnection.
   */
  private val nullableBasicConnectionAdapter: JsonAdapter<BasicConnection?> = moshi.adapter<BasicConnection?>(BasicConnection::class.java, emptySet(), "videos")

  @Volatile
  private var constructorRef: Constructor<AlbumConnections>? = null

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AlbumConnections").append(')') }

  public override fun fromJson(reader: JsonReader): AlbumConnections {
    var videos: BasicConnection? = null
    var availableVideos: BasicConnection? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated key overwrites the earlier value; its bit is already cleared, so the
          // outcome matches a single occurrence.
          videos = nullableBasicConnectionAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          availableVideos = nullableBasicConnectionAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with only "available_videos" present, mask0 is 0xfffffffd. Bit 0 stays set, so the
    // reflective path is taken and videos gets its default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // Every property was read, so no defaults are needed.
      AlbumConnections(
        videos,
        availableVideos
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?:
          AlbumConnections::class.java.getDeclaredConstructor(BasicConnection::class.java,
              BasicConnection::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // The Int mask and a null marker fill the two extra parameters the defaults
              // constructor takes after the properties.
              this.constructorRef = it }).newInstance(
              videos,
              availableVideos,
              mask0,
              null
          )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AlbumConnections?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("videos")
    nullableBasicConnectionAdapter.toJson(writer, value_.videos)
    writer.name("available_videos")
    nullableBasicConnectionAdapter.toJson(writer, value_.availableVideos)
    writer.endObject()
  }
}
