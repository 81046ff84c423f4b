@file:JvmName("SubscriptionTrialUtils")

package com.valrebex.networking2

import com.valrebex.networking2.enums.TrialStatusType

/**
 * Gets the current status of this trial based on the [SubscriptionTrial.rawStatus] value.
 */
val SubscriptionTrial.status: TrialStatusType
    get() = enumValueOfFirstWithValue(rawStatus, TrialStatusType.UNKNOWN)
