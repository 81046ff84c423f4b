package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [ProductListJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class ProductList(
    val total: Int? = null,
    val page: Int? = null,
    @Json(name = "per_page")
    val perPage: Int? = null,
    val paging: Paging? = null,
    val data: List<Product>? = null,
    @Json(name = "filtered_total")
    val filteredTotal: Int? = null
)
