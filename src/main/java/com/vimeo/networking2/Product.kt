package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [ProductJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class Product(
    @Json(name = "billing_period")
    val billingPeriod: String? = null,
    val description: String? = null,
    val metadata: MetadataInteractions<ProductInteractions>? = null,
    val name: String? = null,
    @Json(name = "product_id")
    val productId: String? = null,
    val uri: String? = null
)
