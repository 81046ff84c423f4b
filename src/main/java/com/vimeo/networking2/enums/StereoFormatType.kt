package com.vimeo.networking2.enums

/**
 * Stereo format of a spatial video.
 */
enum class StereoFormatType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
