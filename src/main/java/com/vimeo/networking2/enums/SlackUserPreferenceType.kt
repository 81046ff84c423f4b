package com.vimeo.networking2.enums

/**
 * User preference of a Slack integration.
 */
enum class SlackUserPreferenceType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
