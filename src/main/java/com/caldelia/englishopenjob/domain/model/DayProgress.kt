package com.caldelia.englishopenjob.domain.model

/** Activité d'un jour. */
data class DayProgress(
    val exercises: Int = 0,     // exercices faits ce jour
    val sessions: Int = 0,      // sessions de pratique ce jour
    val seconds: Long = 0,      // durée de pratique, en secondes
    val xp: Int = 0,            // XP gagnés ce jour
    val earnedCoins: Int = 0,   // pièces gagnées ce jour
)
