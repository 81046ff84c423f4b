/*
 * Converts Subscriptions to and from a JSON object of seven boolean flags, using one Boolean
 * adapter from the given Moshi for every key. fromJson clears one mask bit per key it reads and
 * rejects JSON nulls. If all seven keys were seen, it calls the constructor directly. Otherwise it
 * passes the mask to a constructor found by reflection and cached, so that absent keys take the
 * class's default values. toJson always writes all seven keys in the same order as the options
 * list.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubscriptionsJsonAdapter(moshi: Moshi) : JsonAdapter<Subscriptions>() {
    /**
     * The position in this list is the index that selectName returns. Index n maps to the when
     * branch n and to mask bit 2^n, from 1 up to 64.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("comment", "credit", "like", "reply",
            "follow", "video_available", "followed_user_video_available")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "comment")

    /**
     * Caches the reflectively found constructor. Concurrent first calls may each look it up and
     * store it, and each call uses the result it found itself.
     */
    @Volatile
    private var constructorRef: Constructor<Subscriptions>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(")
        append("Subscriptions")
        append(')')
    }

    override fun fromJson(reader: JsonReader): Subscriptions {
        // These false starting values only end up as arguments whose mask bit stays set, and for
        // those the constructor uses its own default instead.
        var comment: Boolean? = false
        var credit: Boolean? = false
        var like: Boolean? = false
        var reply: Boolean? = false
        var follow: Boolean? = false
        var videoAvailable: Boolean? = false
        var followedUserVideoAvailable: Boolean? = false
        // Each key read clears its bit. A JSON null for any key throws through
        // Util.unexpectedNull, which names both the property and the JSON key, before the bit is
        // cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    comment = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
                            "comment", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    credit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("credit",
                            "credit", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    like = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("like", "like",
                            reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    reply = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reply",
                            "reply", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    follow = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("follow",
                            "follow", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    videoAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoAvailable",
                            "video_available", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    followedUserVideoAvailable =
                            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                    "followedUserVideoAvailable", "followed_user_video_available",
                                    reader)
                    mask0 = mask0 and 64.inv()
                }
                -1 -> {
                    // Keys outside the options list are skipped along with their values instead of
                    // failing the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 means all seven low bits were cleared. Example: an object lacking only follow
        // leaves bit 16 set, so the mask is 0xffffff90. The reflective path then runs and follow
        // gets its default.
        return if (mask0 == 0xffffff80.toInt()) {
            Subscriptions(
                    comment!!,
                    credit!!,
                    like!!,
                    reply!!,
                    follow!!,
                    videoAvailable!!,
                    followedUserVideoAvailable!!
            )
        } else {
            val localConstructor: Constructor<Subscriptions>? = constructorRef
            if (localConstructor != null) {
                localConstructor.newInstance(comment, credit, like, reply, follow, videoAvailable,
                        followedUserVideoAvailable, mask0, null)
            } else {
                // The parameter types must match the target constructor exactly: seven booleans,
                // the int mask and the marker type. If no such constructor exists,
                // getDeclaredConstructor throws NoSuchMethodException.
                val newInstance = Subscriptions::class.java.getDeclaredConstructor(Boolean::class.java,
                        Boolean::class.java, Boolean::class.java, Boolean::class.java, Boolean::class.java,
                        Boolean::class.java, Boolean::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = newInstance
                newInstance.newInstance(comment, credit, like, reply, follow, videoAvailable,
                        followedUserVideoAvailable, mask0, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: Subscriptions?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every flag on each call, in the same key order as the options list, so the output
        // can be read back by fromJson.
        writer.beginObject()
        writer.name("comment")
        booleanAdapter.toJson(writer, value_.comment)
        writer.name("credit")
        booleanAdapter.toJson(writer, value_.credit)
        writer.name("like")
        booleanAdapter.toJson(writer, value_.like)
        writer.name("reply")
        booleanAdapter.toJson(writer, value_.reply)
        writer.name("follow")
        booleanAdapter.toJson(writer, value_.follow)
        writer.name("video_available")
        booleanAdapter.toJson(writer, value_.videoAvailable)
        writer.name("followed_user_video_available")
        booleanAdapter.toJson(writer, value_.followedUserVideoAvailable)
        writer.endObject()
    }
}
