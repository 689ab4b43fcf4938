/*
 * One leaderboard row holding alias, division, rank, score and a boolean me flag.
 */
package com.caldelia.englishopenjob.domain.model

data class LeaguePlayer(
    val alias: String,
    val division: String,
    val rank: Int,
    val score: Int,
    val me: Boolean,
)
