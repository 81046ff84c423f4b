/*
 * Converts Product to and from a JSON object with six optional keys, the billing period,
 * description, name, product id and uri strings plus a nested MetadataInteractions of
 * ProductInteractions, each read through an adapter Moshi provides. fromJson fills local variables
 * in whatever order the keys arrive and clears one mask bit per key seen. If every key was
 * present, it calls the primary constructor. Otherwise it passes the mask to the synthetic
 * default-argument constructor, which it looks up once by reflection and caches in constructorRef.
 * toJson writes all six keys in a fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProductJsonAdapter(moshi: Moshi) : JsonAdapter<Product>() {
    /**
     * Key order fixes both the indices matched in fromJson and the bit each property owns:
     * billing_period is bit 0 and uri is bit 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("billing_period", "description",
            "metadata", "name", "product_id", "uri")

    /**
     * One nullable String adapter is shared by all five string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "billingPeriod")

    private val nullableMetadataInteractionsOfProductInteractionsAdapter:
            JsonAdapter<MetadataInteractions<ProductInteractions>?> =
        moshi.adapter(Types.newParameterizedType(MetadataInteractions::class.java,
        ProductInteractions::class.java), emptySet(),
            "metadata")

    @Volatile
    private var constructorRef: Constructor<Product>? = null

    override fun toString(): String = StringBuilder(29)
    .append("GeneratedJsonAdapter(").append("Product").append(')')
    .toString()

    override fun fromJson(reader: JsonReader): Product {
        var billingPeriod: String? = null
        var description: String? = null
        var metadata: MetadataInteractions<ProductInteractions>? = null
        var name: String? = null
        var productId: String? = null
        var uri: String? = null
        // Each property read clears its bit. For a body holding only "name" and "uri", bits 3 and
        // 5 are cleared, giving 0xffffffd7. That is not 0xffffffc0, so the reflective path runs,
        // and the set bits 0, 1, 2 and 4 make the synthetic constructor use defaults for
        // billingPeriod, description, metadata and productId.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    billingPeriod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(1).inv()
                }

                2 -> {
                    metadata = nullableMetadataInteractionsOfProductInteractionsAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(2).inv()
                }

                3 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(3).inv()
                }

                4 -> {
                    productId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(4).inv()
                }

                5 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.shl(5).inv()
                }

                -1 -> {
                    // Unknown keys are skipped together with their whole value, nested objects
                    // included, so extra fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 has the low six bits clear, which happens only when all six keys were read at
        // least once. A repeated key overwrites the earlier value and clears the same bit again.
        return if (mask0 == 0xffffffc0.toInt()) {
            Product(
                    billingPeriod = billingPeriod,
                    description = description,
                    metadata = metadata,
                    name = name,
                    productId = productId,
                    uri = uri
            )
        } else {
            // Some properties were missing, so the synthetic constructor fills in their default values.
            val localConstructor: Constructor<Product> = this.constructorRef ?:
            Product::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                MetadataInteractions::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Caches the reflective lookup. The field is volatile so other threads see it, and
                // if two threads race, each stores an equivalent constructor.
                this.constructorRef = it
            }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // marker parameter. The high bits of the mask stay set and are passed as they are.
            localConstructor.newInstance(
                    billingPeriod,
                    description,
                    metadata,
                    name,
                    productId,
                    uri,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Product?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("billing_period")
        nullableStringAdapter.toJson(writer, value_.billingPeriod)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("metadata")
        nullableMetadataInteractionsOfProductInteractionsAdapter.toJson(writer, value_.metadata)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("product_id")
        nullableStringAdapter.toJson(writer, value_.productId)
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value_.uri)
        writer.endObject()
    }
}
