/*
 * Immutable pairing of one interview question with its answer text.
 */
package com.caldelia.englishopenjob.domain.model

data class InterviewExchange(
    val question: String,
    val answer: String
)
