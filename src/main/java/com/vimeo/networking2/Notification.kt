package com.vimeo.networking2

/**
 * Placeholder for the Notification model: only the raw type that NotificationUtils reads.
 */
data class Notification(
    val rawType: String? = null
)
