/*
 * Converts PublishJob to and from a JSON object with first_publish_date, destinations and
 * resource_key keys. Each value goes to a nullable adapter taken from the Moshi instance,
 * including the PublishJobDestinations adapter for the nested object. fromJson records present
 * keys in a bitmask and picks the primary or the default-argument constructor. toJson writes all
 * three keys in a fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@OptIn(ExperimentalStdlibApi::class)
internal class PublishJobJsonAdapter(moshi: Moshi) : JsonAdapter<PublishJob>() {
    private val options: JsonReader.Options = JsonReader.Options.of("first_publish_date", "destinations",
            "resource_key")

    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PublishJob").append(')')
    }

    /**
     * The Date conversion comes from whatever adapter the supplied Moshi has for Date, so this
     * class does not fix a date format.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
            "firstPublishDate")

    private val nullablePublishJobDestinationsAdapter: JsonAdapter<PublishJobDestinations?> =
            moshi.adapter(PublishJobDestinations::class.java, emptySet(), "destinations")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "resourceKey")

    @Volatile
    private var constructorRef: Constructor<PublishJob>? = null

    public override fun fromJson(reader: JsonReader): PublishJob {
        var firstPublishDate: Date? = null
        var destinations: PublishJobDestinations? = null
        var resourceKey: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key overwrites the earlier value. An unknown key is skipped together
            // with its whole value, nested objects included.
            when (reader.selectName(options)) {
                0 -> {
                    firstPublishDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    destinations = nullablePublishJobDestinationsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    resourceKey = nullableStringAdapter.fromJson(reader)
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
        // 0xfffffff8 has the low three bits clear, one per key, so this branch runs only when all
        // three keys appeared. Example: a body with only resource_key gives mask 0xfffffffb, and
        // the reflective path leaves firstPublishDate and destinations at their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            return PublishJob(
                    firstPublishDate = firstPublishDate,
                    destinations = destinations,
                    resourceKey = resourceKey
            )
        }
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: PublishJob::class.java.getDeclaredConstructor(
                Date::class.java,
                PublishJobDestinations::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
        ).apply {
            this@PublishJobJsonAdapter.constructorRef = this
        }
        // The trailing null fills the marker parameter that the default-argument constructor
        // requires.
        return localConstructor.newInstance(
                firstPublishDate,
                destinations,
                resourceKey,
                mask0,
                null
        )
    }

    /**
     * A null value throws instead of writing JSON null, and wrapping the adapter with nullSafe()
     * handles null before this is called. Whether null fields appear in the output depends on the
     * writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value_: PublishJob?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("first_publish_date")
        nullableDateAdapter.toJson(writer, value_.firstPublishDate)
        writer.name("destinations")
        nullablePublishJobDestinationsAdapter.toJson(writer, value_.destinations)
        writer.name("resource_key")
        nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.endObject()
    }
}
