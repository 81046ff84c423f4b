/*
 * Maps AddSubfolderInteraction to and from a JSON object with five keys: two Booleans, two Strings
 * and a list of strings. One adapter per value type is taken from Moshi and shared by the
 * properties of that type. fromJson clears one bit of mask0 per key read and, unless all five were
 * seen, calls the Kotlin defaults constructor found by reflection and cached in constructorRef.
 * toJson writes all five keys in the options order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/* Generated code */
@Suppress("NAME_SHADOWING", "DEPRECATION", "MayBeConstant", "RedundantVisibilityModifier", "LocalVariableName", "SpellCheckingInspection", "LongLine", "REDUNDANT_PROJECTION")
public class AddSubfolderInteractionJsonAdapter(moshi: Moshi) : JsonAdapter<AddSubfolderInteraction>() {
  /**
   * A name's position here is the index selectName returns, so the when branches in fromJson
   * depend on this order: 0 is can_add_subfolders and 4 is uri.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("can_add_subfolders", "content_type",
      "subfolder_depth_limit_reached", "options", "uri")

  /**
   * The boxed class is requested because the properties are nullable Booleans, which the primitive
   * type could not hold.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "canAddSubfolders")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "contentType")

  /**
   * The element type is built with Types.newParameterizedType so Moshi resolves an adapter for a
   * List of String rather than a raw List.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "options")

  @Volatile
  private var constructorRef: Constructor<AddSubfolderInteraction>? = null

  /**
   * 45 is the length of the built text: 21 for the prefix, 23 for the class name and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AddSubfolderInteraction").append(')') }

  public override fun fromJson(reader: JsonReader): AddSubfolderInteraction {
    var canAddSubfolders: Boolean? = null
    var contentType: String? = null
    var subfolderDepthLimitReached: Boolean? = null
    var options: List<String>? = null
    var uri: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // The local options variable declared above shadows the field, so the key table has to be
      // named through this.
      when (reader.selectName(this.options)) {
        0 -> {
          canAddSubfolders = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          contentType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          subfolderDepthLimitReached = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          options = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          uri = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has the low five bits cleared, one per key. Example: if only "uri" is missing,
    // bit 4 (value 16) stays set, so the mask is 0xfffffff0 and the defaults constructor gives uri
    // its default.
    return if (mask0 == 0xffffffe0.toInt()) {
      // Every property was read, so no defaults are needed.
      AddSubfolderInteraction(
        canAddSubfolders,
        contentType,
        subfolderDepthLimitReached,
        options,
        uri
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?:
          AddSubfolderInteraction::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
              String::class.java, Boolean::class.javaObjectType, List::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }).newInstance(
              canAddSubfolders,
              contentType,
              subfolderDepthLimitReached,
              options,
              uri,
              mask0,
              null
          )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AddSubfolderInteraction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("can_add_subfolders")
    nullableBooleanAdapter.toJson(writer, value_.canAddSubfolders)
    writer.name("content_type")
    nullableStringAdapter.toJson(writer, value_.contentType)
    writer.name("subfolder_depth_limit_reached")
    nullableBooleanAdapter.toJson(writer, value_.subfolderDepthLimitReached)
    writer.name("options")
    nullableListOfStringAdapter.toJson(writer, value_.options)
    writer.name("uri")
    nullableStringAdapter.toJson(writer, value_.uri)
    writer.endObject()
  }
}
