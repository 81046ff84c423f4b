package com.vimeo.networking2

/**
 * Placeholder for the SurveyQuestion model: only the raw type that the type extension in SurveyQuestion.kt reads.
 */
data class SurveyQuestion(
    val rawType: String? = null
)
