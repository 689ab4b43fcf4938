/*
 * Holds the whole saved progress record as one immutable value, and every field has a default, so
 * Progress() on its own is a valid empty starting record.
 */
package com.caldelia.englishopenjob.domain.model

import com.caldelia.englishopenjob.domain.game.GameProgress

/**
 * Updates go through copy(), which returns a new instance and leaves this one unchanged. Empty
 * states differ between fields: walletEntries and game are nullable but default to an empty map
 * and a fresh GameProgress, while adGenerationTotals defaults to null, so readers must handle both
 * null and empty.
 */
data class Progress(
    val version: Int = 1,
    val language: String = "en",
    val profile: Profile? = null,
    val xp: Int = 0,
    val coins: Int = 0,
    val walletEntries: Map<String, WalletEntry>? = emptyMap(),
    val completed: Map<String, CompletedLesson> = emptyMap(),
    val cards: Map<String, ReviewCard> = emptyMap(),
    val days: Map<String, DayProgress> = emptyMap(),
    val sessions: Map<String, SessionResult> = emptyMap(),
    val conversations: List<ConversationRecord> = emptyList(),
    val conversationCount: Int = 0,
    val events: List<LearningEvent> = emptyList(),
    val chests: Map<String, Boolean> = emptyMap(),
    val placement: Placement? = null,
    val activeSession: Session? = null,
    val game: GameProgress? = GameProgress(),
    val dailyQuestClaims: Map<String, List<String>> = emptyMap(),
    val inventory: Set<String> = emptySet(),
    val streakFreezes: Int = 0,
    val protectedDays: Set<String> = emptySet(),
    val xpBoosts: Int = 0,
    val gameLives: Int = 0,
    val petBonds: Map<String, Int> = emptyMap(),
    val achievements: Set<String> = emptySet(),
    val streakRewards: Set<Int> = emptySet(),
    val adCreditsSeen: Long = 0,
    val adGenerationTotals: Map<String, Long>? = null,
)
