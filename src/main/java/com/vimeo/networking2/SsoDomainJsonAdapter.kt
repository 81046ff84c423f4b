/*
 * Converts SsoDomain objects to and from JSON objects with the keys "uri", "domain_name" and
 * "connect_url", all read and written through one nullable string adapter. Parsing skips unknown
 * keys and tracks the keys it saw in a three-bit mask. It calls the direct constructor when all
 * three keys appeared and the reflected default-argument constructor otherwise. Writing emits the
 * three keys in the order of options.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SsoDomainJsonAdapter(moshi: Moshi) : JsonAdapter<SsoDomain>() {
    /**
     * The order here fixes the indices 0, 1 and 2 that selectName returns, and the when branches
     * below rely on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uri", "domain_name",
            "connect_url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "uri")

    @Volatile
    private var constructorRef: Constructor<SsoDomain>? = null

    /**
     * Capacity 31 is the exact length of GeneratedJsonAdapter(SsoDomain).
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("SsoDomain").append(')')
    }

    override fun fromJson(reader: JsonReader): SsoDomain {
        var uri: String? = null
        var domainName: String? = null
        var connectUrl: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; its bit is already cleared, so the mask
            // does not change.
            when (reader.selectName(options)) {
                0 -> {
                    // uri
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // domain_name
                    domainName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // connect_url
                    connectUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        @Suppress("UNCHECKED_CAST")
        if (mask0 == 0xfffffff8.toInt()) {
            return SsoDomain(
                uri = uri,
                domainName = domainName,
                connectUrl = connectUrl,
            )
        } else {
            var localConstructor = constructorRef
            // The constructor is looked up once and stored in the volatile field; two threads
            // racing here may each run the reflection, but both store the same constructor.
            if (localConstructor == null) {
                localConstructor =
                    SsoDomain::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                uri,
                domainName,
                connectUrl,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SsoDomain?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        writer.name("domain_name")
        nullableStringAdapter.toJson(writer, value_.domainName)
        writer.name("connect_url")
        nullableStringAdapter.toJson(writer, value_.connectUrl)
        writer.endObject()
    }
}
