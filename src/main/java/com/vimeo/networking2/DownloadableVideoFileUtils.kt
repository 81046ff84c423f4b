package com.vimeo.networking2

import com.vimeo.networking2.enums.StringValue
import com.vimeo.networking2.enums.VideoQualityType
import com.vimeo.networking2.enums.VideoSourceType

/**
 * Extension property for easy conversion from string value to [VideoQualityType] enum.
 * @return the [VideoQualityType] representing the quality of the video file.
 */
public val DownloadableVideoFile.qualityType: VideoQualityType
    get() {
        val value: String? = videoQuality
        // Compares the raw string with each constant's value and takes the first match. An
        // unrecognized string maps to UNKNOWN instead of failing.
        return VideoQualityType.values().firstOrNull { (it as StringValue).value == value } ?: VideoQualityType.UNKNOWN
    }

/**
 * Extension property for easy conversion from string value to [VideoSourceType] enum.
 * @return the [VideoSourceType] representing the source of the video file.
 */
public val DownloadableVideoFile.type: VideoSourceType
    get() {
        val value: String? = rawType
        // Same lookup for rawType, falling back to UNKNOWN.
        return VideoSourceType.values().firstOrNull { (it as StringValue).value == value } ?: VideoSourceType.UNKNOWN
    }
