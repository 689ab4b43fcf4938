/*
 * Immutable feedback record with corrections and vocabulary lists; score and evaluatedByAi stay
 * null unless supplied.
 */
package com.caldelia.englishopenjob.domain.model

data class Feedback(
    val original: String,
    val corrections: List<String>,
    val model: String,
    val tip: String,
    val vocabulary: List<String>,
    val assessment: String,
    val score: Int? = null,
    val evaluatedByAi: Boolean? = null
)
