/*
 * Converts ConnectedAppInteraction to and from JSON objects with the keys all_scopes,
 * is_connected, options and uri, handing each value to a nullable adapter taken from the Moshi
 * instance at construction. fromJson matches keys against a prebuilt option set and records which
 * keys appeared in a bit mask. It then calls either the primary constructor or a reflectively
 * found defaults constructor, which it caches in constructorRef. toJson writes the same four keys
 * back in a fixed order.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ConnectedAppInteraction JSON adapter.
 *
 * @property nullableConnectedScopesAdapter Nullable Moshi JSON adapter.
 * @property nullableBooleanAdapter Nullable Moshi JSON adapter.
 * @property nullableListOfStringAdapter Nullable Moshi JSON adapter.
 * @property nullableStringAdapter Nullable Moshi JSON adapter.
 * @property options That represent the selection set when reading Json.
 */
class ConnectedAppInteractionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConnectedAppInteraction>() {
    /**
     * Key order sets the indices that selectName returns: 0 is all_scopes through 3 is uri,
     * matching the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "all_scopes",
            "is_connected",
            "options",
            "uri"
        )

    private val nullableConnectedScopesAdapter: JsonAdapter<ConnectedScopes?> =
        moshi.adapter(
            ConnectedScopes::class.java,
            emptySet(),
            "allScopes"
        )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "isConnected"
        )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ),
            emptySet(),
            "options"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "uri"
        )

    @Volatile
    private var constructorRef: Constructor<ConnectedAppInteraction>? = null

    /**
     * Capacity 45 is the exact output length: 21 prefix characters, 23 for the class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(45) {
            append("GeneratedJsonAdapter(")
            append("ConnectedAppInteraction")
            append(')')
        }

    override fun fromJson(reader: JsonReader): ConnectedAppInteraction {
        reader.beginObject()
        var allScopes: ConnectedScopes? = null
        var isConnected: Boolean? = null
        var options: List<String>? = null
        var uri: String? = null
        // All bits start set; bit n is cleared when the key at option index n is read, even if its
        // value is null, so an explicit JSON null is kept rather than replaced by a default.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values; a repeated known key
                    // overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    allScopes = this.nullableConnectedScopesAdapter.fromJson(reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    isConnected = this.nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    options = this.nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    uri = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
            }
        }
        reader.endObject()
        // Equal only when all four low bits are cleared, meaning every key was present. Example:
        // an object with only uri gives -1 and not 8 = 0xfffffff7, so the else branch runs.
        return if (mask == 0xfffffff0.toInt()) {
            ConnectedAppInteraction(
                allScopes,
                isConnected,
                options,
                uri
            )
        } else {
            // Kotlin's synthetic defaults constructor takes the fields, then the int mask, then a
            // marker; its set bits choose which parameters get their declared defaults, so in the
            // example above allScopes, isConnected and options take defaults.
            val localConstructor: Constructor<ConnectedAppInteraction> =
                this.constructorRef ?: ConnectedAppInteraction::class.java.getDeclaredConstructor(
                    ConnectedScopes::class.java,
                    Boolean::class.javaObjectType,
                    List::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                allScopes,
                isConnected,
                options,
                uri,
                mask,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ConnectedAppInteraction?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four names are written even when a value is null; whether those null pairs reach the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("all_scopes")
        this.nullableConnectedScopesAdapter.toJson(writer, value_.allScopes)
        writer.name("is_connected")
        this.nullableBooleanAdapter.toJson(writer, value_.isConnected)
        writer.name("options")
        this.nullableListOfStringAdapter.toJson(writer, value_.options)
        writer.name("uri")
        this.nullableStringAdapter.toJson(writer, value_.uri)
        writer.endObject()
    }
}
