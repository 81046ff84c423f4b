package com.valrebex.networking2.enums

/**
 * Content filter of a user.
 */
enum class ContentFilterType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
