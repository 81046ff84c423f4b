package com.vimeo.networking2.enums

/**
 * Status of a subscription trial.
 */
enum class TrialStatusType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
