/*
 * Immutable session state where exerciseIds set the exercise order, index starts at zero, answers
 * start empty and feedback starts null.
 */
package com.caldelia.englishopenjob.domain.model

data class Session(
    val id: String,
    val lessonId: String,
    val mode: String,
    val exerciseIds: List<String>,
    val index: Int = 0,
    val answers: List<Answer> = emptyList(),
    val startedAt: String,
    val feedback: Answer? = null,
)
