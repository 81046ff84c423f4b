/*
 * Converts Email to and from a JSON object with a single "email" key using Moshi. A one-bit mask
 * records whether the key appeared. When it did, the plain constructor is used; when it did not, a
 * reflected default-filling constructor is used and cached after its first lookup.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EmailJsonAdapter(moshi: Moshi) : JsonAdapter<Email>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "email")

    @Volatile
    private var constructorRef: Constructor<Email>? = null

    /**
     * Capacity 27 equals the result length: 21 prefix characters, 5 for the class name and 1
     * parenthesis.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Email").append(')')
    }

    override fun fromJson(reader: JsonReader): Email {
        var email: String? = null
        // Bit 0 starts set; reading "email", even as a JSON null, clears it and leaves -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 means the key appeared. An empty object leaves mask0 at -1, so the constructor
        // receives bit 0 set and applies Email's default for email.
        if (mask0 == -2) {
            return Email(
                    email = email
            )
        } else {
            // The field was absent; the synthetic defaults constructor fills it from the mask.
            val localConstructor: Constructor<Email> = this.constructorRef
                    ?: Email::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    email,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Email?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
