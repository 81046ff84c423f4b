/*
 * Converts GroupConnections to and from JSON objects holding users and videos, both decoded by one
 * nested BasicConnection adapter. fromJson skips unknown keys and tracks the keys present in a
 * bitmask. It uses the plain constructor when both keys were present and otherwise the reflected
 * default-argument constructor, which it caches in a volatile field. toJson writes both keys in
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
 * [JsonAdapter] for [GroupConnections].
 */
class GroupConnectionsJsonAdapter(moshi: Moshi) : JsonAdapter<GroupConnections>() {
    /**
     * Index 0 is users and index 1 is videos, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "users",
        "videos"
    )

    private val nullableBasicConnectionAdapter: JsonAdapter<BasicConnection?> =
        moshi.adapter(BasicConnection::class.java, emptySet(), "users")

    @Volatile
    private var constructorRef: Constructor<GroupConnections>? = null

    /**
     * 38 is the exact length of GeneratedJsonAdapter(GroupConnections).
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("GroupConnections").append(')')
    }

    override fun fromJson(reader: JsonReader): GroupConnections {
        // Bit 0 tracks users and bit 1 tracks videos, and each is cleared once its key has been
        // read.
        var mask0 = -1
        var users: BasicConnection? = null

        var videos: BasicConnection? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned at the next
                    // key.
                    reader.skipValue()
                }
                0 -> {
                    users = nullableBasicConnectionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    videos = nullableBasicConnectionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()
        // Both keys read leaves 0xFFFFFFFC. With only users present the mask is 0xFFFFFFFD, so bit
        // 1 stays set and videos takes its declared default.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            GroupConnections(
                users = users,
                videos = videos
            )
        } else {
            val localConstructor: Constructor<GroupConnections> = this.constructorRef ?:
            GroupConnections::class.java.getDeclaredConstructor(BasicConnection::class.java, BasicConnection::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The trailing null fills the marker parameter, whose type only sets the synthetic
            // constructor's signature apart.
            localConstructor.newInstance(
                users,
                videos,
                mask0,
                null
            )
        }
    }

    /**
     * A null value is refused, so this method writes only non-null GroupConnections.
     */
    override fun toJson(writer: JsonWriter, value_: GroupConnections?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("users")
        nullableBasicConnectionAdapter.toJson(writer, value_.users)
        writer.name("videos")
        nullableBasicConnectionAdapter.toJson(writer, value_.videos)
        writer.endObject()
    }
}
