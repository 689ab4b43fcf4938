/*
 * Pairs an integer best value with a flag that says whether it was rewarded.
 */
package com.caldelia.englishopenjob.domain.game

data class GameDailyRecord(
    val best: Int,
    val rewarded: Boolean,
)
