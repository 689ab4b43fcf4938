package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.usecase.DailyQuest

/**
 * companionId has a default but precedes tracks, so callers that omit it must pass tracks by name.
 */
data class HomeUiModel(
    val name: String,
    val language: String,
    val level: Int,
    val levelXp: Int,
    val coins: Int,
    val streak: Int,
    val nextLevel: Int,
    val nextTitle: String,
    val nextSubtitle: String,
    val nextMinutes: Int,
    val nextExercises: Int,
    val hasActiveSession: Boolean,
    val daySeconds: Int,
    val goalMinutes: Int,
    val completedLessons: Int,
    val dayExercises: Int,
    val rewardClaimed: Boolean,
    val quests: List<DailyQuest>,
    /** companionId elegido; null por defecto. */
    val companionId: String? = null,
    val tracks: List<HomeTrackUi>,
)
