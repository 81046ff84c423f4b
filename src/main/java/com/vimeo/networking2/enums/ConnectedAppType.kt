package com.vimeo.networking2.enums

/**
 * Type of a connected app.
 */
enum class ConnectedAppType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
