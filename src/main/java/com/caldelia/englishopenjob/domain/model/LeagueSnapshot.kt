/*
 * One season's standing in a division and numbered group: rank among participants, score, XP,
 * active days, zone, rules and players.
 */
package com.caldelia.englishopenjob.domain.model

data class LeagueSnapshot(
    val seasonStart: String,
    val seasonEnd: String,
    val division: String,
    val group: Int,
    val rank: Int,
    val participants: Int,
    val score: Int,
    val xp: Int,
    val activeDays: Int,
    val zone: String,
    val rules: LeagueRules,
    val players: List<LeaguePlayer>,
)
