package com.vimeo.networking2

/**
 * Placeholder for the SubscriptionInteraction model: only the stream access that SubscriptionInteractionUtils reads.
 */
data class SubscriptionInteraction(
    val streamAccess: String? = null
)
