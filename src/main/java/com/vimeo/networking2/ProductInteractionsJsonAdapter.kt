/*
 * Converts ProductInteractions to and from a JSON object whose only recognised key is "purchase",
 * whose value is handled by the PurchaseInteraction adapter that Moshi supplies. fromJson records
 * in a bitmask whether the key appeared, then calls the plain constructor or the cached reflective
 * default-argument constructor. toJson always writes the key.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProductInteractionsJsonAdapter(moshi: Moshi) : JsonAdapter<ProductInteractions>() {
    /**
     * selectName returns a key's position in this table, so 0 below means "purchase"; any other
     * key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("purchase")

    private val nullablePurchaseInteractionAdapter: JsonAdapter<PurchaseInteraction?> =
        moshi.adapter(PurchaseInteraction::class.java, emptySet(), "purchase")

    @Volatile
    private var constructorRef: Constructor<ProductInteractions>? = null

    /**
     * The capacity 41 is the exact length of the result: 21 for the prefix, 19 for the class name
     * and 1 for the parenthesis.
     */
    override fun toString(): String = StringBuilder(41)
    .append("GeneratedJsonAdapter(").append("ProductInteractions").append(')')
    .toString()

    override fun fromJson(reader: JsonReader): ProductInteractions {
        var purchase: PurchaseInteraction? = null
        // Every bit starts set, and bit 0 is cleared once "purchase" is read, even when its value
        // is JSON null, so an explicit null is kept rather than replaced by the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    purchase = nullablePurchaseInteractionAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with only bit 0 cleared, which means the key was present and the plain
        // constructor can take the value as read.
        return if (mask0 == 0xfffffffe.toInt()) {
            ProductInteractions(
                purchase = purchase
            )
        } else {
            // A property was missing, so the synthetic constructor fills in its default value.
            val localConstructor: Constructor<ProductInteractions> = this.constructorRef ?:
                ProductInteractions::class.java.getDeclaredConstructor(
                    PurchaseInteraction::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                purchase,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProductInteractions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("purchase")
        nullablePurchaseInteractionAdapter.toJson(writer, value_.purchase)
        writer.endObject()
    }
}
