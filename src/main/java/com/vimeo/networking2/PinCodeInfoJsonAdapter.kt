/*
 * Converts PinCodeInfo to and from a JSON object keyed activate_link, authorize_link, device_code,
 * expires_in, interval and user_code. Reading walks the object once, sends four keys through a
 * shared String adapter and two through a shared Int adapter, and marks each seen key by clearing
 * a bit in mask0. After the object closes, the mask decides whether the plain constructor can be
 * called or the defaults constructor must be looked up reflectively, with the result kept in
 * constructorRef. Writing emits all six keys in the same order as options.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class PinCodeInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PinCodeInfo>() {
    /**
     * selectName reports a match as its index in this list, which the when branches and the mask
     * bits in fromJson mirror.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("activate_link", "authorize_link", "device_code",
            "expires_in", "interval", "user_code")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "activateLink")

    /**
     * expires_in and interval both go through this boxed Int adapter, so a missing or null number
     * stays null instead of becoming 0.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "expiresIn")

    @Volatile
    private var constructorRef: Constructor<PinCodeInfo>? = null
    @kotlin.Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PinCodeInfo {
        var activateLink: String? = null
        var authorizeLink: String? = null
        var deviceCode: String? = null
        var expiresIn: Int? = null
        var interval: Int? = null
        var userCode: String? = null
        // Every bit starts set. If only device_code and user_code arrive, bits 0x04 and 0x20 are
        // cleared and mask0 ends as 0xFFFFFFDB, so the four other properties take their
        // constructor defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unmatched name is still pending after selectName, so it is skipped first,
                    // then its value, whatever its type.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    activateLink = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    authorizeLink = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
                2 -> {
                    deviceCode = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
                3 -> {
                    expiresIn = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }
                4 -> {
                    interval = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    userCode = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // Equal only when all six bits 0x01 through 0x20 were cleared; a key sent as JSON null
        // still counts as present and bypasses its default.
        if (mask0 == 0xFFFFFFC0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PinCodeInfo(
                activateLink = activateLink,
                authorizeLink = authorizeLink,
                deviceCode = deviceCode,
                expiresIn = expiresIn,
                interval = interval,
                userCode = userCode
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: PinCodeInfo::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask goes in after the six values so the defaults constructor can tell which
            // arguments to replace; null fills the marker parameter.
            return localConstructor.newInstance(
               /* activateLink = */ activateLink,
               /* authorizeLink = */ authorizeLink,
               /* deviceCode = */ deviceCode,
               /* expiresIn = */ expiresIn,
               /* interval = */ interval,
               /* userCode = */ userCode,
               /* mask0 = */ mask0,
               /* DefaultConstructorMarker */ null
            )
        }
    }

    @kotlin.Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PinCodeInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still named here; a writer without serializeNulls drops those pairs.
        writer.beginObject()
        writer.name("activate_link")
        this.nullableStringAdapter.toJson(writer, value_.activateLink)
        writer.name("authorize_link")
        this.nullableStringAdapter.toJson(writer, value_.authorizeLink)
        writer.name("device_code")
        this.nullableStringAdapter.toJson(writer, value_.deviceCode)
        writer.name("expires_in")
        this.nullableIntAdapter.toJson(writer, value_.expiresIn)
        writer.name("interval")
        this.nullableIntAdapter.toJson(writer, value_.interval)
        writer.name("user_code")
        this.nullableStringAdapter.toJson(writer, value_.userCode)
        writer.endObject()
    }

    /**
     * 33 is the exact length: 21 for "GeneratedJsonAdapter(", 11 for the class name and 1 for the
     * parenthesis.
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PinCodeInfo").append(')')
    }
}
