/*
 * Holds a single immutable snapshot of what the learning screens show: account, catalog, progress,
 * current screen, session, conversation and sync status.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.Completion
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.Session
import com.caldelia.englishopenjob.domain.repository.LearningSyncState

/**
 * Defaults describe the state before any data arrives: loading is true, the screen is HOME,
 * languages is empty, and every nullable field stays null until it is set, for example through the
 * data class's generated copy.
 */
data class LearningUiState(
    val accountId: String? = null,
    val guestAvailable: Boolean = false,
    val catalog: Catalog? = null,
    val languages: List<LearningLanguage> = emptyList(),
    val progress: Progress = Progress(),
    val screen: Screen = Screen.HOME,
    val loading: Boolean = true,
    val transferMessage: String? = null,
    val busy: Boolean = false,
    val message: String? = null,
    val recoveryRequired: Boolean = false,
    val result: Completion? = null,
    val conversation: ConversationState? = null,
    val pendingSession: Session? = null,
    val interviewLessonId: String? = null,
    val sync: LearningSyncState = LearningSyncState(),
)
