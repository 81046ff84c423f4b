package com.vimeo.networking2.enums

/**
 * Type of a picture collection.
 */
enum class PictureType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
