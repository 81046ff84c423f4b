package com.vimeo.networking2

import com.squareup.moshi.JsonClass

/**
 * Model read and written by [FacetOptionJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class FacetOption(
    val name: String? = null,
    val text: String? = null,
    val total: Int? = null
)
