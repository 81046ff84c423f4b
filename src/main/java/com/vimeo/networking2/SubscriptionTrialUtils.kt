@file:JvmName("SubscriptionTrialUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.TrialStatusType

/**
 * Gets the current status of this trial based on the [SubscriptionTrial.rawStatus] value.
 */
val SubscriptionTrial.status: TrialStatusType
    get() = enumValueOfFirstWithValue(rawStatus, TrialStatusType.UNKNOWN)
