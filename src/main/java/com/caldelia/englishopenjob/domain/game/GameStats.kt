/*
 * Holds counts, score and best streak, each starting at zero when omitted.
 */
package com.caldelia.englishopenjob.domain.game

data class GameStats(
    val correct: Int = 0,
    val incorrect: Int = 0,
    val completed: Int = 0,
    val score: Int = 0,
    val bestStreak: Int = 0,
)
