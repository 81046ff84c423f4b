/*
 * Maps AccessGrant to and from a JSON object with keys "folder" and "permission_policy", handing
 * each value to an adapter taken from the Moshi instance. fromJson tracks which keys appeared in a
 * bit mask. When either key is absent, it builds the object through Kotlin's defaults constructor,
 * which it finds by reflection and caches in constructorRef.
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
public class AccessGrantJsonAdapter(moshi: Moshi) : JsonAdapter<AccessGrant>() {
  private val options: JsonReader.Options = JsonReader.Options.of("folder", "permission_policy")

  private val nullableFolderAdapter: JsonAdapter<Folder?> = moshi.adapter<Folder?>(Folder::class.java, emptySet(), "folder")

  private val nullablePermissionPolicyAdapter: JsonAdapter<PermissionPolicy?> =
      moshi.adapter<PermissionPolicy?>(PermissionPolicy::class.java, emptySet(), "permissionPolicy")

  /**
   * Looked up on the first read that needs defaults and reused after that; volatile so a value
   * stored by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<AccessGrant>? = null

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AccessGrant").append(')')
      }

  public override fun fromJson(reader: JsonReader): AccessGrant {
    var folder: Folder? = null
    var permissionPolicy: PermissionPolicy? = null
    // All bits start set, and each key read clears its bit, so a key given as an explicit null
    // counts as present and keeps null instead of a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          folder = nullableFolderAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          permissionPolicy = nullablePermissionPolicyAdapter.fromJson(reader)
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
    // Example: input holding only "folder" leaves mask0 as 0xfffffffe, which fails this test. The
    // reflective call then passes that mask, and its set bit 1 makes permissionPolicy take its
    // default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // Every property was read, so no defaults are needed.
      AccessGrant(
        folder,
        permissionPolicy
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?:
          AccessGrant::class.java.getDeclaredConstructor(Folder::class.java, PermissionPolicy::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }).newInstance(
              folder,
              permissionPolicy,
              mask0,
              null
          )
    }
  }

  /**
   * Both keys are always written, in the order the options table lists them.
   */
  public override fun toJson(writer: JsonWriter, value_: AccessGrant?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("folder")
    nullableFolderAdapter.toJson(writer, value_.folder)
    writer.name("permission_policy")
    nullablePermissionPolicyAdapter.toJson(writer, value_.permissionPolicy)
    writer.endObject()
  }
}
