@file:JvmName("PlayUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.VideoPlayStatusType

/**
 * Maps the [Play.videoPlayStatus] string to its [VideoPlayStatusType], or [VideoPlayStatusType.UNKNOWN] if none matches.
 */
val Play.videoPlayStatusType: VideoPlayStatusType
    get() = VideoPlayStatusType.values().firstOrNull { it.value == videoPlayStatus } ?: VideoPlayStatusType.UNKNOWN
