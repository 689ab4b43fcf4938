package com.caldelia.englishopenjob.presentation.screens

/**
 * UI-модель экрана статистики.
 *
 * @property xp суммарный XP.
 * @property coins суммарное количество монет.
 * @property levelsCompleted количество завершённых уровней.
 * @property rounds количество сыгранных раундов.
 * @property days список дней статистики.
 */
internal data class StatsUiModel(
    val xp: Int,
    val coins: Int,
    val levelsCompleted: Int,
    val rounds: Int,
    val days: List<StatsDayUi>,
)
