/*
 * Records one answer's id, its text, whether it was correct, and when.
 */
package com.caldelia.englishopenjob.domain.model

data class Answer(val id: String, val correct: Boolean, val answer: String, val at: String)
