@file:JvmName("VideoBadgeUtils")

package com.valrebex.networking2

import com.valrebex.networking2.enums.VideoBadgeType

/**
 * @return the [VideoBadgeType] for this [VideoBadge], or [VideoBadgeType.UNKNOWN] if it is not recognized.
 */
val VideoBadge.type: VideoBadgeType
    get() = VideoBadgeType.values().find { it.value == rawType } ?: VideoBadgeType.UNKNOWN
