/*
 * Converts ProductList to and from a JSON object carrying three integer counters, a Paging object,
 * a "data" array of Product and a filtered total, all optional. Nested values go through the
 * Paging and List<Product> adapters that Moshi provides. fromJson reads whichever keys appear and
 * tracks the ones it saw in a bitmask. It then chooses the direct constructor or the cached
 * reflective default-argument constructor. toJson writes all six keys back.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProductListJsonAdapter(moshi: Moshi) : JsonAdapter<ProductList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total", "page", "per_page", "paging",
            "data", "filtered_total")

    /**
     * Int::class.javaObjectType asks for the boxed Integer adapter, which accepts JSON null for
     * the four count fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "total")

    private val nullablePagingAdapter: JsonAdapter<Paging?> = moshi.adapter(Paging::class.java,
            emptySet(), "paging")

    private val nullableListOfProductAdapter: JsonAdapter<List<Product>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Product::class.java),
            emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<ProductList>? = null

    override fun toString(): String = StringBuilder(33)
    .append("GeneratedJsonAdapter(").append("ProductList").append(')')
    .toString()

    override fun fromJson(reader: JsonReader): ProductList {
        var total: Int? = null
        var page: Int? = null
        var perPage: Int? = null
        var paging: Paging? = null
        var data_: List<Product>? = null
        var filteredTotal: Int? = null
        // Bits follow the options order: total is bit 0, page 1, per_page 2, paging 3, data 4 and
        // filtered_total 5.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    page = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(1).inv()
                }

                2 -> {
                    perPage = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(2).inv()
                }

                3 -> {
                    paging = nullablePagingAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(3).inv()
                }

                4 -> {
                    data_ = nullableListOfProductAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(4).inv()
                }

                5 -> {
                    filteredTotal = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(5).inv()
                }

                -1 -> {
                    // Skipping both the name and its value keeps the reader positioned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body holding total, page, per_page, paging and data but no filtered_total leaves bit 5
        // set. mask0 is then 0xffffffe0, so filteredTotal gets its declared default through the
        // synthetic constructor.
        return if (mask0 == 0xffffffc0.toInt()) {
            ProductList(
                    total = total,
                    page = page,
                    perPage = perPage,
                    paging = paging,
                    data = data_,
                    filteredTotal = filteredTotal
            )
        } else {
            // Some properties were missing, so the synthetic constructor fills in their default values.
            val localConstructor: Constructor<ProductList> = constructorRef ?:
            ProductList::class.java.getDeclaredConstructor(Integer::class.java,
                Integer::class.java, Integer::class.java, Paging::class.java,
                List::class.java, Integer::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the constructor matched by boxed Integer parameters, the JVM form of the
                // nullable Int properties, followed by the int mask and the marker type; later
                // calls reuse it.
                this.constructorRef = it
            }
            localConstructor.newInstance(
                    total,
                    page,
                    perPage,
                    paging,
                    data_,
                    filteredTotal,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProductList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        // Every key is written on each call, in a fixed order. A null property reaches the writer
        // as JSON null, and whether its key is kept depends on the writer's serializeNulls
        // setting.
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
        nullableListOfProductAdapter.toJson(writer, value_.data)
        writer.name("filtered_total")
        nullableIntAdapter.toJson(writer, value_.filteredTotal)
        writer.endObject()
    }
}
