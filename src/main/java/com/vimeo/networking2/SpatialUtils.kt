@file:JvmName("SpatialUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.SpatialProjectionType
import com.vimeo.networking2.enums.StereoFormatType

/**
 * Returns value of the [Spatial.spatialProjection] in the [SpatialProjectionType] format,
 * or [SpatialProjectionType.UNKNOWN] if no value matches.
 */
val Spatial.spatialProjectionType: SpatialProjectionType
    get() = SpatialProjectionType.values().find { it.value == spatialProjection } ?: SpatialProjectionType.UNKNOWN

/**
 * Returns value of the [Spatial.stereoFormat] in the [StereoFormatType] format,
 * or [StereoFormatType.UNKNOWN] if no value matches.
 */
val Spatial.stereoFormatType: StereoFormatType
    get() = StereoFormatType.values().find { it.value == stereoFormat } ?: StereoFormatType.UNKNOWN
