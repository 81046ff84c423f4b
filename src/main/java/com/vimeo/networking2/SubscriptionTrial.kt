package com.vimeo.networking2

/**
 * Placeholder for the SubscriptionTrial model: only the raw status that SubscriptionTrialUtils reads.
 */
data class SubscriptionTrial(
    val rawStatus: String? = null
)
