package com.vimeo.networking2.enums

/**
 * Language preference of a Slack integration.
 */
enum class SlackLanguagePreferenceType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
