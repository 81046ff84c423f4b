/*
 * Maps Privacy to and from a JSON object with seven keys, two Booleans and five Strings. Four of
 * them, "_bypass_token", "comments", "embed" and "view", feed properties with different names.
 * fromJson walks the object once, routes each known key by its index in options to one of two
 * shared nullable adapters, and clears one mask bit per key seen. When every key appeared it calls
 * the primary constructor directly; otherwise the cached defaulting constructor receives the mask
 * so each missing property takes its declared default. toJson writes all seven keys in a fixed
 * order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [com.squareup.moshi.JsonAdapter] for [Privacy].
 * This class is constructed reflectively by Moshi using Kotlin code gen.
 */
@Suppress("DEPRECATION", "ArrayInDataClass", "LocalVariableName", "RedundantVisibilityModifier")
public class PrivacyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Privacy>() {
    /**
     * The order here fixes the indices that selectName returns, and each index is tied to a mask
     * bit below. Inserting a key means renumbering both the when branches and the bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("add", "_bypass_token",
            "comments", "download", "embed", "password", "view")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "add")

    /**
     * One adapter instance serves all five String properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "bypassToken")

    @Volatile
    private var constructorRef: Constructor<Privacy>? = null

    /**
     * Capacity 29 matches "GeneratedJsonAdapter(Privacy)": 21 + 7 + 1 characters.
     */
    public override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("Privacy").append(')') }

    public override fun fromJson(reader: JsonReader): Privacy {
        var add: Boolean? = null
        var bypassToken: String? = null
        var commentPrivacy: String? = null
        var download: Boolean? = null
        var embedPrivacy: String? = null
        var password: String? = null
        var viewPrivacy: String? = null
        // Bit i is cleared when the key at options index i is read, so bits 0 to 6 record which
        // keys were present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    add = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000001).inv()
                }
                1 -> {
                    bypassToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000002).inv()
                }
                2 -> {
                    commentPrivacy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000004).inv()
                }
                3 -> {
                    download = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000008).inv()
                }
                4 -> {
                    embedPrivacy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000010).inv()
                }
                5 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000020).inv()
                }
                6 -> {
                    viewPrivacy = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000040).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing the seven low bits of -1 yields 0xffffff80. For example, with only "add" and
        // "view" the mask is 0xffffffbe: bits 1 to 5 stay set, so the defaulting constructor gives
        // the five properties between those two their declared defaults.
        return if (mask0 == 0xffffff80.toInt()) {
            // All fields were present, use the primary constructor
            Privacy(
                add = add,
                bypassToken = bypassToken,
                commentPrivacy = commentPrivacy,
                download = download,
                embedPrivacy = embedPrivacy,
                password = password,
                viewPrivacy = viewPrivacy
            )
        } else {
            // The parameter types must match the constructor's order exactly: the seven
            // properties, then the Int mask and the marker type. Otherwise the lookup throws
            // NoSuchMethodException.
            val localConstructor = constructorRef ?:
                Privacy::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                            String::class.java, String::class.java, Boolean::class.javaObjectType,
                            String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it }

            localConstructor.newInstance(add, bypassToken, commentPrivacy, download, embedPrivacy,
                        password, viewPrivacy, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: Privacy?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in options order under their JSON names, not the property names.
        writer.beginObject()
        writer.name("add")
        nullableBooleanAdapter.toJson(writer, value_.add)
        writer.name("_bypass_token")
        nullableStringAdapter.toJson(writer, value_.bypassToken)
        writer.name("comments")
        nullableStringAdapter.toJson(writer, value_.commentPrivacy)
        writer.name("download")
        nullableBooleanAdapter.toJson(writer, value_.download)
        writer.name("embed")
        nullableStringAdapter.toJson(writer, value_.embedPrivacy)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)
        writer.name("view")
        nullableStringAdapter.toJson(writer, value_.viewPrivacy)
        writer.endObject()
    }
}
