package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.usecase.DailyQuest

/**
 * companion has a default but precedes tracks, so callers that omit it must pass tracks by name.
 */
data class HomeUiModel(
    val name: String,
    val language: String,
    val level: Int,
    val xpIntoLevel: Int,
    val coins: Int,
    val streak: Int,
    val nextLevel: Int,
    val lessonTitle: String,
    val lessonSubtitle: String,
    val lessonMinutes: Int,
    val lessonExercises: Int,
    val hasActiveSession: Boolean,
    val daySeconds: Int,
    val goalMinutes: Int,
    val completedLessons: Int,
    val exercisesToday: Int,
    val rewardClaimed: Boolean,
    val quests: List<DailyQuest>,
    /** companion elegido; null por defecto. */
    val companion: String? = null,
    val tracks: List<HomeTrackUi>,
)
