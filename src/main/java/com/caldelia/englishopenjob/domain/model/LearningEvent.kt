/*
 * A named event with a time string and an optional mode that defaults to null.
 */
package com.caldelia.englishopenjob.domain.model

data class LearningEvent(
    val name: String,
    val at: String,
    val mode: String? = null,
)
