package com.vimeo.networking2.enums

/**
 * Content filter of a user.
 */
enum class ContentFilterType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
