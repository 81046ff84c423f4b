package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [SurveyResponseChoiceJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class SurveyResponseChoice(
    @Json(name = "analytics_id")
    val analyticsId: String? = null,
    @Json(name = "resource_key")
    val resourceKey: String? = null,
    val title: String? = null
)
