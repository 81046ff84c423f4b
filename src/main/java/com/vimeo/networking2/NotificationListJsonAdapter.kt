/*
 * Converts NotificationList objects to and from a JSON object with the keys total, page, per_page,
 * paging, data and filtered_total. Reading walks the object once and looks up each key in a
 * prebuilt option table. It hands the value to a nested adapter and clears that key's bit in a
 * mask, which records which keys were present. If all six keys appeared, the ordinary constructor
 * is called; otherwise a reflectively found constructor receives the mask so that absent fields
 * take the class's defaults. Writing emits the six keys in the same fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
public class NotificationListJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationList>() {
    /**
     * The order here is what fromJson depends on: selectName returns the position of the matched
     * key, and that position picks both the when branch and the mask bit (position 0 is bit 0x1,
     * position 5 is bit 0x20).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total", "page", "per_page",
            "paging", "data", "filtered_total")

    /**
     * This one Int? adapter parses and writes total, page, per_page and filtered_total.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "total")

    private val nullablePagingAdapter: JsonAdapter<Paging?> = moshi.adapter(Paging::class.java,
            emptySet(), "paging")

    private val nullableListOfNotificationAdapter:
            JsonAdapter<List<Notification>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Notification::class.java), emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<NotificationList>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("NotificationList").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificationList? = reader.run {
        var total: Int? = null
        var page: Int? = null
        var perPage: Int? = null
        var paging: Paging? = null
        var data: List<Notification>? = null
        var filteredTotal: Int? = null
        // Starts with every bit set, and each key read clears its own bit, so a bit still set
        // among the low six means that field was absent. A key present with a JSON null still
        // clears its bit, so null is passed instead of the default.
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    total = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000001.inv().toInt()
                }
                1 -> {
                    page = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000002.inv().toInt()
                }
                2 -> {
                    perPage = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000004.inv().toInt()
                }
                3 -> {
                    paging = nullablePagingAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000008.inv().toInt()
                }
                4 -> {
                    data = nullableListOfNotificationAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000010.inv().toInt()
                }
                5 -> {
                    filteredTotal = nullableIntAdapter.fromJson(this)
                    mask0 = mask0 and 0x0000000000000020.inv().toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // 0xffffffc0 is -1 with only the low six bits cleared, so this is true only when all six
        // keys were seen. Example: JSON with just total and data clears 0x1 and 0x10 and leaves
        // 0xffffffee; its low bits 101110 send page, per_page, paging and filtered_total to their
        // defaults via the reflective path.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            NotificationList(
                    total = total,
                    page = page,
                    perPage = perPage,
                    paging = paging,
                    data = data,
                    filteredTotal = filteredTotal)
        } else {
            // Reuse the same `localConstructor` if this is invoked more than once
            val localConstructor = constructorRef ?: NotificationList::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Paging::class.java,
                    List::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // The arguments follow the constructor's parameter list looked up above: the six
            // values, then the mask as a primitive int, then null for the marker. Absent values go
            // in as null and are replaced by defaults where their mask bit is set.
            localConstructor.newInstance(
                    total,
                    page,
                    perPage,
                    paging,
                    data,
                    filteredTotal,
                    mask0, /*DefaultConstructorMarker*/
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotificationList?) {
        // A null value is refused rather than written; callers that need JSON null must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its property is null; whether those nulls appear in the
        // output depends on the writer's serializeNulls setting.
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
        nullableListOfNotificationAdapter.toJson(writer, value_.data)
        writer.name("filtered_total")
        nullableIntAdapter.toJson(writer, value_.filteredTotal)
        writer.endObject()
    }
}
