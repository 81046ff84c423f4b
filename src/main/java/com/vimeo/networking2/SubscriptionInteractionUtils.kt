@file:JvmName("SubscriptionInteractionUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.StreamAccessType

/**
 * Returns value of the [SubscriptionInteraction.streamAccess] in the [StreamAccessType] format,
 * or [StreamAccessType.UNKNOWN] if no value matches.
 */
val SubscriptionInteraction.streamAccessType: StreamAccessType
    get() = StreamAccessType.values().find { it.value == streamAccess } ?: StreamAccessType.UNKNOWN
