package com.evlevan.common.billing

/**
 * A purchase as reported by the billing library, reduced to its first product id.
 */
data class PurchaseDetail(
    val sku: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String,
    val isAcknowledged: Boolean,
    val originalJson: String,
    val signature: String
)
