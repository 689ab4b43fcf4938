/*
 * One season's division, rank, score and movement, held as immutable values.
 */
package com.caldelia.englishopenjob.domain.model

data class LeagueHistory(
    val seasonStart: String,
    val seasonEnd: String,
    val division: String,
    val rank: Int,
    val score: Int,
    val movement: String,
)
