package com.vimeo.networking2

import com.vimeo.networking2.enums.SurveyQuestionType

/**
 * The type of this question's response.
 *
 */
val SurveyQuestion.type: SurveyQuestionType
    get() = SurveyQuestionType.values().firstOrNull {
        // A raw value matching no constant yields UNKNOWN instead of throwing.
        it.value == rawType
    } ?: SurveyQuestionType.UNKNOWN
