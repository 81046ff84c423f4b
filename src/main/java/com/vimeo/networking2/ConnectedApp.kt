package com.vimeo.networking2

/**
 * Placeholder for the ConnectedApp model: only the raw type that ConnectedAppUtils reads.
 */
data class ConnectedApp(
    val rawType: String? = null
)
