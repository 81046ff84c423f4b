/*
 * Converts NotificationTypeCount objects, which hold fourteen optional per-type integer counts, to
 * and from a JSON object keyed by notification type names. fromJson reads the object key by key
 * and uses the option table to choose one of fourteen branches. Each branch parses its value with
 * a single shared Int? adapter and clears that key's bit in a mask. When all fourteen keys were
 * present, the ordinary constructor is used; otherwise a cached reflective constructor receives
 * the mask so that absent fields get the class's defaults. toJson writes all fourteen keys in the
 * table's order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [NotificationTypeCount].
 */
@Suppress("unused")
public class NotificationTypeCountJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationTypeCount>() {
    /**
     * A key's position in this list is both its branch index in fromJson and the bit it clears in
     * the mask (position 0 is 0x1, position 13 is 0x2000), so reordering entries means changing
     * both. The first key, account_expiration_warning, is stored in the property
     * accountExpirationWarningTotal.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("account_expiration_warning", "comment",
            "credit", "follow", "followed_user_video_available", "like", "mention", "reply", "share",
            "storage_warning", "video_available", "vod_preorder_available", "vod_purchase",
            "vod_rental_expiration_warning")

    /**
     * All fourteen counts are nullable Ints, so this single adapter parses and writes every field.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "accountExpirationWarningTotal")

    @Volatile
    private var constructorRef: Constructor<NotificationTypeCount>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("NotificationTypeCount").append(')')
    }

    /**
     * Expects the reader to be positioned at a JSON object; any other token makes beginObject
     * throw.
     */
    override fun fromJson(reader: JsonReader): NotificationTypeCount? = reader.run {
        var accountExpirationWarningTotal: Int? = null
        var comment: Int? = null
        var credit: Int? = null
        var follow: Int? = null
        var followedUserVideoAvailable: Int? = null
        var like: Int? = null
        var mention: Int? = null
        var reply: Int? = null
        var share: Int? = null
        var storageWarning: Int? = null
        var videoAvailable: Int? = null
        var vodPreorderAvailable: Int? = null
        var vodPurchase: Int? = null
        var vodRentalExpirationWarning: Int? = null
        // All bits start set, and a bit still set among the low fourteen marks a key that was not
        // seen, which the reflective constructor treats as "use the default". If a key repeats,
        // the later value overwrites the earlier one and the bit stays cleared.
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    accountExpirationWarningTotal = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000001.inv().toInt()
                }
                1 -> {
                    comment = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000002.inv().toInt()
                }
                2 -> {
                    credit = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000004.inv().toInt()
                }
                3 -> {
                    follow = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000008.inv().toInt()
                }
                4 -> {
                    followedUserVideoAvailable = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000010.inv().toInt()
                }
                5 -> {
                    like = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000020.inv().toInt()
                }
                6 -> {
                    mention = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000040.inv().toInt()
                }
                7 -> {
                    reply = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000080.inv().toInt()
                }
                8 -> {
                    share = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000100.inv().toInt()
                }
                9 -> {
                    storageWarning = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000200.inv().toInt()
                }
                10 -> {
                    videoAvailable = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000400.inv().toInt()
                }
                11 -> {
                    vodPreorderAvailable = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000800.inv().toInt()
                }
                12 -> {
                    vodPurchase = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000001000.inv().toInt()
                }
                13 -> {
                    vodRentalExpirationWarning = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000002000.inv().toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    // A key outside the option table is discarded together with its whole value,
                    // including any nested object or array, so it never affects the result.
                    skipValue()
                }
            }
        }
        // Consumes the closing brace; after the loop ends because hasNext is false, the reader
        // sits on it.
        endObject()
        // 0xffffc000 is -1 with only the low fourteen bits cleared. Example: input containing only
        // comment and like clears 0x2 and 0x20 and leaves 0xffffffdd, so the else branch runs and
        // the other twelve counts take their defaults.
        if (mask0 == 0xffffc000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            NotificationTypeCount(
                    accountExpirationWarningTotal = accountExpirationWarningTotal,
                    comment = comment,
                    credit = credit,
                    follow = follow,
                    followedUserVideoAvailable = followedUserVideoAvailable,
                    like = like,
                    mention = mention,
                    reply = reply,
                    share = share,
                    storageWarning = storageWarning,
                    videoAvailable = videoAvailable,
                    vodPreorderAvailable = vodPreorderAvailable,
                    vodPurchase = vodPurchase,
                    vodRentalExpirationWarning = vodRentalExpirationWarning)
        } else {
            // Reuse the same `localConstructor` if this is invoked more than once
            val localConstructor = constructorRef ?: NotificationTypeCount::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // The argument order must match the getDeclaredConstructor list above: fourteen Int?
            // values, the mask as a primitive int, then null for the marker parameter.
            localConstructor.newInstance(
                    accountExpirationWarningTotal,
                    comment,
                    credit,
                    follow,
                    followedUserVideoAvailable,
                    like,
                    mention,
                    reply,
                    share,
                    storageWarning,
                    videoAvailable,
                    vodPreorderAvailable,
                    vodPurchase,
                    vodRentalExpirationWarning,
                    mask0, /*DefaultConstructorMarker*/
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotificationTypeCount?) {
        // A null value is refused rather than written; wrapping with nullSafe() is the way to emit
        // JSON null for the whole object.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the option table. A null count is written as JSON
        // null or dropped, depending on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("account_expiration_warning")
        nullableIntAdapter.toJson(writer, value_.accountExpirationWarningTotal)
        writer.name("comment")
        nullableIntAdapter.toJson(writer, value_.comment)
        writer.name("credit")
        nullableIntAdapter.toJson(writer, value_.credit)
        writer.name("follow")
        nullableIntAdapter.toJson(writer, value_.follow)
        writer.name("followed_user_video_available")
        nullableIntAdapter.toJson(writer, value_.followedUserVideoAvailable)
        writer.name("like")
        nullableIntAdapter.toJson(writer, value_.like)
        writer.name("mention")
        nullableIntAdapter.toJson(writer, value_.mention)
        writer.name("reply")
        nullableIntAdapter.toJson(writer, value_.reply)
        writer.name("share")
        nullableIntAdapter.toJson(writer, value_.share)
        writer.name("storage_warning")
        nullableIntAdapter.toJson(writer, value_.storageWarning)
        writer.name("video_available")
        nullableIntAdapter.toJson(writer, value_.videoAvailable)
        writer.name("vod_preorder_available")
        nullableIntAdapter.toJson(writer, value_.vodPreorderAvailable)
        writer.name("vod_purchase")
        nullableIntAdapter.toJson(writer, value_.vodPurchase)
        writer.name("vod_rental_expiration_warning")
        nullableIntAdapter.toJson(writer, value_.vodRentalExpirationWarning)
        writer.endObject()
    }
}
