package com.vimeo.networking2.enums

/**
 * Play status of a video.
 */
enum class VideoPlayStatusType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
