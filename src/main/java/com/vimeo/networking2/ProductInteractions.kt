package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [ProductInteractionsJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class ProductInteractions(
    val purchase: PurchaseInteraction? = null
)
