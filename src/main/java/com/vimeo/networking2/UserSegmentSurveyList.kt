package com.vimeo.networking2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model read and written by [UserSegmentSurveyListJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class UserSegmentSurveyList(
    val total: Int? = null,
    val data: List<UserSegmentSurvey>? = null,
    @Json(name = "filtered_total")
    val filteredTotal: Int? = null
)
