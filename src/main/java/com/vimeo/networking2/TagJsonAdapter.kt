/*
 * Converts Tag objects to and from JSON objects with the keys canonical, metadata, name,
 * resource_key and uri. The four string fields share one nullable-String adapter, while metadata
 * uses an adapter built for Metadata parameterized with AlbumConnections and AlbumInteractions.
 * fromJson tracks the keys it has seen in a bitmask. It then builds the Tag directly, or through a
 * default-applying constructor that is found by reflection and cached in constructorRef. toJson
 * always emits all five keys in the same order as options.
 */
package com.vimeo.networking2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TagJsonAdapter(moshi: Moshi) : JsonAdapter<Tag>() {
    /**
     * Positions 0 to 4 here are what selectName returns, and they must match the when branches and
     * the mask bits 1 to 16 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("canonical", "metadata", "name", "resource_key",
            "uri")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "canonical")

    /**
     * Built from the parameterized type so that Metadata's two type arguments are read as
     * AlbumConnections and AlbumInteractions.
     */
    private val nullableMetadataOfAlbumConnectionsAlbumInteractionsAdapter:
            JsonAdapter<Metadata<AlbumConnections?, AlbumInteractions?>?> =
            moshi.adapter<Metadata<AlbumConnections?, AlbumInteractions?>?>(Types.newParameterizedType(Metadata::class.java,
            AlbumConnections::class.java, AlbumInteractions::class.java), emptySet(), "metadata")

    /**
     * Keeps the default-applying constructor after its first lookup, so later objects with missing
     * keys skip the reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<Tag>? = null

    override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(").append("Tag").append(')')
    }

    override fun fromJson(reader: JsonReader): Tag {
        var canonical: String? = null
        var metadata: Metadata<AlbumConnections?, AlbumInteractions?>? = null
        var name: String? = null
        var resourceKey: String? = null
        var uri: String? = null
        // Bit values 1, 2, 4, 8 and 16 stay set while the key at options index 0, 1, 2, 3 or 4 is
        // absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    canonical = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    metadata = this.nullableMetadataOfAlbumConnectionsAlbumInteractionsAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    name = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    resourceKey = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    uri = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // An unknown key is consumed together with its whole value, however deeply
                    // nested, so parsing resumes at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared, meaning every key was present. If only name
        // and uri appear, mask0 is -21, which leaves bits 1, 2 and 8 set, so canonical, metadata
        // and resourceKey get their defaults.
        if (mask0 == -32) {
            return Tag(canonical, metadata, name, resourceKey, uri)
        }
        // Some properties were absent: use the synthetic constructor that applies their default values.
        val localConstructorRef = this.constructorRef
        val localConstructor: Constructor<Tag> =
        localConstructorRef ?: Tag::class.java.getDeclaredConstructor(String::class.java,
                    Metadata::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
                this.constructorRef= it
                }
        // The mask tells the constructor which arguments to replace with defaults, and the
        // trailing null fills the marker parameter of that constructor.
        return localConstructor.newInstance(canonical, metadata, name, resourceKey, uri, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: Tag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still handed to their adapters, so whether a key with a null value
        // appears in the output depends on the writer's null handling.
        writer.beginObject()
        writer.name("canonical")
        this.nullableStringAdapter.toJson(writer, value_.canonical)
        writer.name("metadata")
        this.nullableMetadataOfAlbumConnectionsAlbumInteractionsAdapter.toJson(writer, value_.metadata)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("resource_key")
        this.nullableStringAdapter.toJson(writer, value_.resourceKey)
        writer.name("uri")
        this.nullableStringAdapter.toJson(writer, value_.uri)
        writer.endObject()
    }
}
