/*
 * Converts PublishJobDestinations to and from a JSON object with four optional keys, and one
 * shared nullable PublishJobDestination adapter handles every value. fromJson records which keys
 * appeared in a bitmask. It then builds the object either directly or through a cached
 * default-argument constructor, so absent keys keep their defaults. toJson writes all four keys.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
internal class PublishJobDestinationsJsonAdapter(moshi: Moshi) : JsonAdapter<PublishJobDestinations>() {
    /**
     * selectName returns the index of a key in this list, so the order here must match the when
     * branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("facebook", "youtube", "linkedin", "twitter")

    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("PublishJobDestinations").append(')')
    }

    private val nullablePublishJobDestinationAdapter: JsonAdapter<PublishJobDestination?> =
            moshi.adapter(PublishJobDestination::class.java, emptySet(), "facebook")

    @Volatile
    private var constructorRef: Constructor<PublishJobDestinations>? = null

    public override fun fromJson(reader: JsonReader): PublishJobDestinations {
        var facebook: PublishJobDestination? = null
        var youTube: PublishJobDestination? = null
        var linkedIn: PublishJobDestination? = null
        var twitter: PublishJobDestination? = null
        // Starts with every bit set, and each key found clears its own bit. A bit still set later
        // tells Kotlin's default-argument constructor to use that parameter's default. An explicit
        // JSON null still clears the bit, so it yields null rather than the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    facebook = nullablePublishJobDestinationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    youTube = nullablePublishJobDestinationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    linkedIn = nullablePublishJobDestinationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    twitter = nullablePublishJobDestinationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is equal only when the low four bits are all clear, meaning every key appeared.
        // Example: with only facebook and twitter present, -1 and ~1 and ~8 gives 0xfffffff6, so
        // control falls through to the reflective path with the youTube and linkedIn bits still
        // set.
        if (mask0 == 0xfffffff0.toInt()) {
            return PublishJobDestinations(
                    facebook = facebook,
                    youTube = youTube,
                    linkedIn = linkedIn,
                    twitter = twitter
            )
        }
        // The constructor lookup is cached in constructorRef. Two threads may both look it up
        // before either stores it, which only repeats the work.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
        PublishJobDestinations::class.java.getDeclaredConstructor(
                PublishJobDestination::class.java,
                PublishJobDestination::class.java,
                PublishJobDestination::class.java,
                PublishJobDestination::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
        ).apply {
            this@PublishJobDestinationsJsonAdapter.constructorRef = this
        }
        return localConstructor.newInstance(
                facebook,
                youTube,
                linkedIn,
                twitter,
                mask0,
                null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PublishJobDestinations?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("facebook")
        nullablePublishJobDestinationAdapter.toJson(writer, value_.facebook)
        writer.name("youtube")
        nullablePublishJobDestinationAdapter.toJson(writer, value_.youTube)
        writer.name("linkedin")
        nullablePublishJobDestinationAdapter.toJson(writer, value_.linkedIn)
        writer.name("twitter")
        nullablePublishJobDestinationAdapter.toJson(writer, value_.twitter)
        writer.endObject()
    }
}
