/*
 * Converts SubscriptionRenewal to and from a JSON object with the keys display_date and
 * renewal_date, and hands each value to an adapter taken from the given Moshi. fromJson records in
 * a bit mask which keys it read. When both appeared, it calls the two-argument constructor
 * directly. Otherwise it looks up, by reflection, a constructor that also takes the mask and a
 * marker, which lets Kotlin fill in defaults for absent keys, and caches that constructor.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class SubscriptionRenewalJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionRenewal>() {
    /**
     * selectName returns an index into this list: 0 for display_date and 1 for renewal_date.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("display_date", "renewal_date")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "displayDate")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
            "renewalDate")

    /**
     * Caches the mask-taking constructor. Concurrent first calls may each look it up and store it,
     * and each call uses the one it found.
     */
    @Volatile
    private var constructorRef: Constructor<SubscriptionRenewal>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("SubscriptionRenewal")
        append(')')
    }

    override fun fromJson(reader: JsonReader): SubscriptionRenewal {
        var displayDate: String? = null
        var renewalDate: Date? = null
        // All bits start set. Reading display_date clears bit 1 and reading renewal_date clears
        // bit 2, so a bit that stays set marks a parameter that takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    displayDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    renewalDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc (-4) means both low bits were cleared. Example: with only display_date
        // present the mask is -1 and ~1 = -2, which fails this check and takes the reflective
        // path.
        return if (mask0 == 0xfffffffc.toInt()) {
            SubscriptionRenewal(
                    displayDate,
                    renewalDate
            )
        } else {
            val localConstructor: Constructor<SubscriptionRenewal>? = constructorRef
            if (localConstructor != null) {
                localConstructor.newInstance(displayDate, renewalDate, mask0, null)
            } else {
                val newInstance = SubscriptionRenewal::class.java.getDeclaredConstructor(String::class.java,
                        Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = newInstance
                newInstance.newInstance(displayDate, renewalDate, mask0, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: SubscriptionRenewal?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("display_date")
        nullableStringAdapter.toJson(writer, value_.displayDate)
        writer.name("renewal_date")
        nullableDateAdapter.toJson(writer, value_.renewalDate)
        writer.endObject()
    }
}
