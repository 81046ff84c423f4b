package com.vimeo.networking2.enums

/**
 * Billing period of a product.
 */
enum class BillingPeriodType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
