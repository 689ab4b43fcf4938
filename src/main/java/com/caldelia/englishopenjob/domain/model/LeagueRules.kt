/*
 * Integer league settings: cohort size, promotion and relegation places, daily XP cap and bonus.
 */
package com.caldelia.englishopenjob.domain.model

data class LeagueRules(
    val cohortSize: Int,
    val promotionPlaces: Int,
    val relegationPlaces: Int,
    val dailyXpCap: Int,
    val consistencyBonus: Int,
)
