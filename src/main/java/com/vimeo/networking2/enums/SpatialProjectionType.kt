package com.vimeo.networking2.enums

/**
 * Projection of a spatial video.
 */
enum class SpatialProjectionType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
