/*
 * Converts HlsVideoFile to and from a JSON object with the keys link, link_expiration_time, log
 * and live, handing each value to a nullable adapter obtained from the Moshi instance. While
 * reading, fromJson clears one bit of a mask for each key it finds, and that mask decides whether
 * the plain constructor or a reflective one that fills in defaults is used. The reflective
 * constructor is looked up once and kept in constructorRef. toJson writes all four names in a
 * fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@Suppress("DEPRECATION")
public class HlsVideoFileJsonAdapter(moshi: Moshi) : JsonAdapter<HlsVideoFile>() {
  /**
   * selectName returns the index of the matching name in this list, and the when branches in
   * fromJson rely on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("link", "link_expiration_time",
      "log", "live")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "link")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "linkExpirationTime")

  private val nullableLiveHeartbeatAdapter: JsonAdapter<LiveHeartbeat?> =
      moshi.adapter(LiveHeartbeat::class.java, emptySet(), "live")

  /**
   * Volatile so that a constructor cached by one thread is seen by the others; a race on first use
   * can only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<HlsVideoFile>? = null

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HlsVideoFile").append(')') }

  public override fun fromJson(reader: JsonReader): HlsVideoFile {
    var link: String? = null
    var linkExpirationTime: Date? = null
    var log: String? = null
    var live: LiveHeartbeat? = null
    // All bits start set, and bit n is cleared when the key at index n is read, even if its value
    // is JSON null, so an explicit null is kept rather than replaced by a default.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          linkExpirationTime = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          log = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          live = nullableLiveHeartbeatAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when all four keys were read; then every value is known and the ordinary
    // constructor is enough.
    if (mask0 == 0xfffffff0.toInt()) {
      return HlsVideoFile(
        link = link,
        linkExpirationTime = linkExpirationTime,
        log = log,
        live = live
      )
    }
    // With only link present, mask0 is 0xfffffffe, so Kotlin's default-argument constructor
    // supplies defaults for the three parameters whose bits are still set; the trailing null fills
    // the marker parameter.
    val localConstructor: Constructor<HlsVideoFile> = this.constructorRef ?:
        HlsVideoFile::class.java.getDeclaredConstructor(String::class.java, Date::class.java,
        String::class.java, LiveHeartbeat::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        link,
        linkExpirationTime,
        log,
        live,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: HlsVideoFile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("link")
    nullableStringAdapter.toJson(writer, value_.link)
    writer.name("link_expiration_time")
    nullableDateAdapter.toJson(writer, value_.linkExpirationTime)
    writer.name("log")
    nullableStringAdapter.toJson(writer, value_.log)
    writer.name("live")
    nullableLiveHeartbeatAdapter.toJson(writer, value_.live)
    writer.endObject()
  }
}
