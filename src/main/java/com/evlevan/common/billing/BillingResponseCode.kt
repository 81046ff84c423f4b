package com.evlevan.common.billing

/**
 * Response codes the billing layer reports to its listeners. The values are those of the Play
 * Billing library's BillingClient.BillingResponseCode, because BillingManager passes the library's
 * codes through unchanged.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class BillingResponseCode {
    companion object {
        val OK = 0
        val BILLING_UNAVAILABLE = 3
        val ERROR = 6
        val ITEM_ALREADY_OWNED = 7
    }
}

/**
 * Outcome of the billing client setup, kept in BillingManager.billingSetupResponseCode. Each value
 * mirrors the library code it is mapped from; UNITIALIZED means no setup answer has arrived yet.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class BillingSetupResponseCode {
    companion object {
        val UNITIALIZED = -1
        val OK = 0
        val SERVICE_UNAVAILABLE = 2
        val USER_NOT_LOGGED = 3
        val ERROR = 6
    }
}
