/*
 * Immutable review state for one item; every field defaults to zero, empty string or false.
 */
package com.caldelia.englishopenjob.domain.model

data class ReviewCard(val streak: Int = 0, val interval: Int = 0, val dueAt: String = "", val mistakes: Int = 0, val lastCorrect: Boolean = false)
