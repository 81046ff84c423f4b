@file:JvmName("ProductUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.BillingPeriodType

/**
 * The billing period as an enum, or [BillingPeriodType.UNKNOWN] if no value matches.
 */
public val Product.billingPeriodType: BillingPeriodType
    get() = BillingPeriodType.values().find { billingPeriodType ->
        billingPeriodType.value == billingPeriod
    } ?: BillingPeriodType.UNKNOWN
