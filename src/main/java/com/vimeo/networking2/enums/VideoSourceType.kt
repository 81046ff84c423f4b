package com.vimeo.networking2.enums

/**
 * Source type of a video file.
 */
enum class VideoSourceType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
