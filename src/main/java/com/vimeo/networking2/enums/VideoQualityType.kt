package com.vimeo.networking2.enums

/**
 * Quality of a video file.
 */
enum class VideoQualityType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
