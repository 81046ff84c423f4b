package com.vimeo.networking2.enums

/**
 * Type of a follow interaction.
 */
enum class FollowType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
