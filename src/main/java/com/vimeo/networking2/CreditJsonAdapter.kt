/*
 * Reads and writes a Credit as a JSON object with five keys: name, role and uri as strings, user
 * as a User and video as a Video, each of which may be null. fromJson clears one mask bit for each
 * key it finds. It then builds the Credit through the primary constructor when all five were seen,
 * and otherwise through a cached, reflected defaults constructor. toJson writes all five keys,
 * always in this order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * See [Credit].
 */
class CreditJsonAdapter(moshi: Moshi) : JsonAdapter<Credit>() {
    /**
     * Each name's position is the index that the when in fromJson switches on, and bits 0 to 4 of
     * the mask follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "role",
        "uri",
        "user",
        "video"
    )

    /**
     * A single string adapter reads and writes name, role and uri.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java,
                setOf(), "name")

    private val nullableUserAdapter: JsonAdapter<User?> =
        moshi.adapter(User::class.java,
                setOf(), "user")

    private val nullableVideoAdapter: JsonAdapter<Video?> =
        moshi.adapter(Video::class.java,
                setOf(), "video")

    @Volatile
    private var constructorRef: Constructor<Credit>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Credit").append(')')
    }

    override fun fromJson(reader: JsonReader): Credit {
        var name: String? = null
        var role: String? = null
        var uri: String? = null
        var user: User? = null
        var video: Video? = null
        // Bit n stands for the option at index n, and a set bit means the key has not been read
        // yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    role = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    video = nullableVideoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // When selectName finds no match it leaves the name unread, so the name is
                    // skipped first, and then its value is skipped however deeply it nests.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every property was read: use the primary constructor. Otherwise the synthetic
        // defaults constructor fills in the properties whose bits are still set in the mask.
        return when (mask0) {
            // 0xffffffe0 means bits 0 to 4 are all cleared. For example, if only name and uri are
            // read, bits 0 and 2 are cleared, giving 0xfffffffa. The else branch then runs, and
            // role, user and video get their defaults.
            0xffffffe0.toInt() -> Credit(
                name = name,
                role = role,
                uri = uri,
                user = user,
                video = video
            )
            else -> {
                // The parameter list is the five property types in declaration order, then the int
                // mask, then the marker type. It must match the arguments passed to newInstance
                // below.
                val constructor = this.constructorRef ?: Credit::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    User::class.java,
                    Video::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                // The mask tells the constructor which properties to default, and null is passed
                // for the marker parameter.
                constructor.newInstance(
                    name,
                    role,
                    uri,
                    user,
                    video,
                    mask0,
                    null
                )
            }
        }
    }

    /**
     * value_ must not be null; the message asks the caller to wrap the adapter with nullSafe() to
     * write null values.
     */
    override fun toJson(writer: JsonWriter, value_: Credit?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each key is written even when its value is null; whether a null entry appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("role")
        nullableStringAdapter.toJson(writer, value_.role)

        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)

        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)

        writer.name("video")
        nullableVideoAdapter.toJson(writer, value_.video)
        writer.endObject()
    }
}
