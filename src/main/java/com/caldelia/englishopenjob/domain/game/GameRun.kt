package com.caldelia.englishopenjob.domain.game

import com.caldelia.englishopenjob.domain.model.Answer

// Full state of one game run; the defaults describe a freshly started run.
data class GameRun(
    val id: String,
    val worldId: String,
    val level: Int,
    val daily: Boolean,
    val startedAt: String,
    val questions: List<GameQuestion>,
    val queue: List<String>,
    val index: Int = 0,
    val stage: GameStage = GameStage.TRAVEL,
    val lane: Int = 1,
    val step: Int = 0,
    val energy: Int = 4,
    val unlimitedLives: Boolean = false,
    val score: Int = 0,
    val streak: Int = 0,
    val answers: List<Answer> = emptyList(),
    val feedback: Answer? = null,
    val paused: Boolean = false,
    val coins: Int = 0,
    val mode: String = "trail",
    val bestStreak: Int = 0,
)
