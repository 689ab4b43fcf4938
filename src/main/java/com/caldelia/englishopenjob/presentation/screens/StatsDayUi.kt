package com.caldelia.englishopenjob.presentation.screens

/**
 * UI-модель одного дня статистики.
 *
 * @property day день.
 * @property sessions количество сессий за день.
 * @property exercises количество упражнений за день.
 * @property minutes длительность дня в минутах.
 * @property xp XP, полученный за день.
 */
internal data class StatsDayUi(
    val day: String,
    val sessions: Int,
    val exercises: Int,
    val minutes: Int,
    val xp: Int,
)
