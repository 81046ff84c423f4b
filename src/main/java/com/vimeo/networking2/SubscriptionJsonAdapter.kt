/*
 * Converts Subscription objects to and from JSON objects with the keys "renewal", "trial" and
 * "billing", handing each nested value to the Moshi adapter for its own type. fromJson gathers the
 * three values plus a mask of which keys were present. It then builds the Subscription directly
 * or, when any key was missing, through the cached default-argument constructor. toJson always
 * writes all three keys and leaves null handling to the writer.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SubscriptionJsonAdapter(moshi: Moshi) : JsonAdapter<Subscription>() {
    private val options: JsonReader.Options = JsonReader.Options.of("renewal", "trial",
            "billing")

    /**
     * These adapters come from the Moshi instance passed in, so how SubscriptionRenewal,
     * SubscriptionTrial and Billing are parsed depends on what that instance has registered.
     */
    private val nullableSubscriptionRenewalAdapter: JsonAdapter<SubscriptionRenewal?> =
            moshi.adapter<SubscriptionRenewal?>(SubscriptionRenewal::class.java, emptySet(),
            "renewal")

    private val nullableSubscriptionTrialAdapter: JsonAdapter<SubscriptionTrial?> =
            moshi.adapter<SubscriptionTrial?>(SubscriptionTrial::class.java, emptySet(), "trial")

    private val nullableBillingAdapter: JsonAdapter<Billing?> = moshi.adapter<Billing?>(Billing::class.java, emptySet(),
            "billing")

    @Volatile
    private var constructorRef: Constructor<Subscription>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Subscription").append(')')
    }

    override fun fromJson(reader: JsonReader): Subscription {
        var renewal: SubscriptionRenewal? = null
        var trial: SubscriptionTrial? = null
        var billing: Billing? = null
        // Bit 0 stands for renewal, bit 1 for trial and bit 2 for billing; each bit is cleared
        // once its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // renewal
                    renewal = nullableSubscriptionRenewalAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // trial
                    trial = nullableSubscriptionTrialAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // billing
                    billing = nullableBillingAdapter.fromJson(reader)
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
        @Suppress("UNCHECKED_CAST")
        if (mask0 == 0xfffffff8.toInt()) {
            return Subscription(
                renewal = renewal,
                trial = trial,
                billing = billing,
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                localConstructor =
                    Subscription::class.java.getDeclaredConstructor(SubscriptionRenewal::class.java,
                            SubscriptionTrial::class.java, Billing::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The trailing int is the mask: a set bit makes the synthetic constructor ignore that
            // argument and use the default. The null fills the DefaultConstructorMarker slot.
            return localConstructor.newInstance(
                renewal,
                trial,
                billing,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Subscription?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written even for null values; when the writer's serializeNulls setting is off,
        // Moshi drops such a name together with its null.
        writer.name("renewal")
        nullableSubscriptionRenewalAdapter.toJson(writer, value_.renewal)
        writer.name("trial")
        nullableSubscriptionTrialAdapter.toJson(writer, value_.trial)
        writer.name("billing")
        nullableBillingAdapter.toJson(writer, value_.billing)
        writer.endObject()
    }
}
