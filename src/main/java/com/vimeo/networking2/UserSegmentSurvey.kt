package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [UserSegmentSurveyJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class UserSegmentSurvey(
    @Json(name = "resource_key")
    val resourceKey: String? = null,
    val uri: String? = null,
    val title: String? = null,
    @Json(name = "analytics_id")
    val analyticsId: String? = null,
    val questions: List<SurveyQuestion>? = null
)
