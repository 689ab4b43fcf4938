/*
 * Holds one run's result; incorrect, best streak and mode default when omitted.
 */
package com.caldelia.englishopenjob.domain.game

data class GameRunRecord(
    val score: Int,
    val correct: Int,
    val total: Int,
    val won: Boolean,
    val incorrect: Int = 0,
    val bestStreak: Int = 0,
    val mode: String? = null,
)
