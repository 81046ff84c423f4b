package com.vimeo.networking2.enums

/**
 * Type of a survey question's response.
 */
enum class SurveyQuestionType(override val value: String?) : StringValue {
    UNKNOWN("unknown")
}
