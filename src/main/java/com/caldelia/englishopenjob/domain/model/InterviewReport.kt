/*
 * Immutable interview report of five required text fields; score and scoringMode default to null.
 */
package com.caldelia.englishopenjob.domain.model

data class InterviewReport(
    val strength: String,
    val interviewPriority: String,
    val languagePriority: String,
    val nextExercise: String,
    val improvedAnswer: String,
    val score: Int? = null,
    val scoringMode: String? = null
)
