/*
 * Converts ChannelList values to and from JSON objects with Moshi. While reading, each known key
 * is matched by its index in a shared options table and its value is passed to a nullable adapter
 * for Int, Paging or List<Channel>. A bit mask records which of the six keys appeared. When all
 * six appear, the primary constructor is called directly. Otherwise the Kotlin default-arguments
 * constructor is found by reflection once, cached, and called with the mask so that absent keys
 * take their defaults.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChannelListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChannelList>() {
    /**
     * The order of these names fixes the index that selectName returns, so it must stay in step
     * with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total", "page",
            "per_page", "paging", "data", "filtered_total")

    /**
     * One Int? adapter serves total, page, per_page and filtered_total.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "total")

    private val nullablePagingAdapter: JsonAdapter<Paging?> = moshi.adapter(Paging::class.java,
            emptySet(), "paging")

    private val nullableListOfChannelAdapter: JsonAdapter<List<Channel>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java),
            emptySet(), "data")

    /**
     * Volatile makes a constructor cached on one thread visible to others. A race between threads
     * only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ChannelList>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChannelList").append(')')
    }

    override fun fromJson(reader: JsonReader): ChannelList {
        var total: Int? = null
        var page: Int? = null
        var perPage: Int? = null
        var paging: Paging? = null
        var data: List<Channel>? = null
        var filteredTotal: Int? = null
        // Starts with every bit set, and reading the key at option index n clears bit n. A bit
        // left set tells the default-arguments constructor to use that parameter's default. A key
        // present with a JSON null still clears its bit, so null is passed rather than the
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    page = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    perPage = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    paging = nullablePagingAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    data = nullableListOfChannelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    filteredTotal = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when all six low bits are cleared. For example, a body
        // with only total and data clears bits 0 and 4, leaving 0xffffffee, so the reflective path
        // is taken.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters have default values, invoke the constructor.
            return ChannelList(
                total = total,
                page = page,
                perPage = perPage,
                paging = paging,
                data = data,
                filteredTotal = filteredTotal
            )
        } else {
            // The parameter types mirror the default-arguments constructor: the six properties,
            // then an Int mask, then a marker argument that is passed as null below.
            val localConstructor: Constructor<ChannelList> = this.constructorRef ?:
                ChannelList::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Paging::class.java,
                List::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Call the synthetic constructor with the known parameters and a mask.
            return localConstructor.newInstance(
                total,
                page,
                perPage,
                paging,
                data,
                filteredTotal,
                mask0,
                null
            )
        }
    }

    /**
     * A null value is rejected instead of being written as JSON null; nullSafe() wraps the adapter
     * to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: ChannelList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the order of the options table, each through the same adapter that
        // reads it.
        writer.beginObject()
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)

        writer.name("page")
        nullableIntAdapter.toJson(writer, value_.page)

        writer.name("per_page")
        nullableIntAdapter.toJson(writer, value_.perPage)

        writer.name("paging")
        nullablePagingAdapter.toJson(writer, value_.paging)

        writer.name("data")
        nullableListOfChannelAdapter.toJson(writer, value_.data)

        writer.name("filtered_total")
        nullableIntAdapter.toJson(writer, value_.filteredTotal)

        writer.endObject()
    }
}
