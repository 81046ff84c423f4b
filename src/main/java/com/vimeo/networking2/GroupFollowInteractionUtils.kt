@file:JvmName("GroupFollowInteractionUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.FollowType

/**
 * The [FollowType] for this [GroupFollowInteraction] instance, or [FollowType.UNKNOWN] if the value is either
 * missing or not one of the known values.
 */
val GroupFollowInteraction.type: FollowType
    get() = FollowType.values().find { followType: FollowType ->
        followType.value == rawType
    } ?: FollowType.UNKNOWN
