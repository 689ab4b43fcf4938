/*
 * Pairs a season's start and end strings with its list of players.
 */
package com.caldelia.englishopenjob.domain.model

data class LeagueLeaderboard(
    val seasonStart: String,
    val seasonEnd: String,
    val players: List<LeaguePlayer>,
)
