/*
 * Converts JSON video-file objects to and from DownloadableVideoFile, mapping snake_case keys such
 * as "public_name" and "expires" onto differently named properties. It uses string, long, int,
 * date and double adapters obtained from the supplied Moshi. fromJson keeps one bit per property
 * in mask0 to tell which keys were present. It then either calls the plain constructor, when all
 * eleven keys appeared, or a reflectively found default-argument constructor cached in
 * constructorRef. toJson writes the same eleven keys back in the same order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class DownloadableVideoFileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DownloadableVideoFile>() {
  /**
   * The position of each name is the index selectName returns below, so reordering this list means
   * changing the when branches and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("public_name", "size", "size_short",
      "md5", "link", "width", "height", "quality", "expires", "fps", "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "publicName")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "size")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "width")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "linkExpirationTime")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "fps")

  /**
   * Looked up on first use only. Concurrent first calls may each look it up, but they fetch the
   * same constructor, so the race only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<DownloadableVideoFile>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DownloadableVideoFile").append(')') }

  override fun fromJson(reader: JsonReader): DownloadableVideoFile {
    var publicName: String? = null
    var size: Long? = null
    var sizeShort: String? = null
    var md5: String? = null
    var link: String? = null
    var width: Int? = null
    var height: Int? = null
    var videoQuality: String? = null
    var linkExpirationTime: Date? = null
    var fps: Double? = null
    var rawType: String? = null
    // Bit n stays set until the key at options index n is read. A key whose JSON value is null
    // still clears its bit and passes null rather than the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value; its bit is simply cleared again.
      when (reader.selectName(options)) {
        0 -> {
          publicName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          size = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          sizeShort = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          md5 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          videoQuality = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          linkExpirationTime = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          fps = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          rawType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown keys are consumed name and value together, so the reader stays aligned on the
          // next entry.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Eleven cleared low bits give 0xfffff800. If only "size" and "link" arrive, bits 1 and 4 are
    // cleared and mask0 is 0xffffffed, so the other branch runs and the nine missing properties
    // take their defaults.
    return if (mask0 == 0xfffff800.toInt()) {
      DownloadableVideoFile(
        publicName = publicName,
        size = size,
        sizeShort = sizeShort,
        md5 = md5,
        link = link,
        width = width,
        height = height,
        videoQuality = videoQuality,
        linkExpirationTime = linkExpirationTime,
        fps = fps,
        rawType = rawType
      )
    } else {
      // The parameter list mirrors the eleven properties in constructor order, followed by the int
      // mask and the marker that Kotlin's default-argument constructor takes. Boxed types are used
      // so that nulls can be passed.
      val localConstructor: Constructor<DownloadableVideoFile> = this.constructorRef ?:
          DownloadableVideoFile::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Date::class.java,
          Double::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Kotlin uses each set bit of mask0 to replace the matching argument with its declared
      // default. The trailing null fills the marker slot.
      localConstructor.newInstance(
          publicName,
          size,
          sizeShort,
          md5,
          link,
          width,
          height,
          videoQuality,
          linkExpirationTime,
          fps,
          rawType,
          mask0,
          null
      )
    }
  }

  /**
   * A null value_ is rejected rather than written. Whether null properties appear in the output is
   * left to the writer's null-serialization setting.
   */
  override fun toJson(writer: JsonWriter, value_: DownloadableVideoFile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("public_name")
    nullableStringAdapter.toJson(writer, value_.publicName)
    writer.name("size")
    nullableLongAdapter.toJson(writer, value_.size)
    writer.name("size_short")
    nullableStringAdapter.toJson(writer, value_.sizeShort)
    writer.name("md5")
    nullableStringAdapter.toJson(writer, value_.md5)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value_.link)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    // The "quality" key carries videoQuality, and "expires" below carries linkExpirationTime.
    writer.name("quality")
    nullableStringAdapter.toJson(writer, value_.videoQuality)
    writer.name("expires")
    nullableDateAdapter.toJson(writer, value_.linkExpirationTime)
    writer.name("fps")
    nullableDoubleAdapter.toJson(writer, value_.fps)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.rawType)
    writer.endObject()
  }
}
