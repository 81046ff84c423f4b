package com.vimeo.networking2.enums

/**
 * Type of a video badge.
 */
enum class VideoBadgeType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
