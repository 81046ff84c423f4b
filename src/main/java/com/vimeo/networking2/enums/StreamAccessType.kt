package com.vimeo.networking2.enums

/**
 * Stream access of a subscription interaction.
 */
enum class StreamAccessType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
