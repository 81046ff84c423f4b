@file:JvmName("VideoBadgeUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.VideoBadgeType

/**
 * @return the [VideoBadgeType] for this [VideoBadge], or [VideoBadgeType.UNKNOWN] if it is not recognized.
 */
val VideoBadge.type: VideoBadgeType
    get() = VideoBadgeType.values().find { it.value == rawType } ?: VideoBadgeType.UNKNOWN
