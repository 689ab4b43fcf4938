package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.Feedback
import com.caldelia.englishopenjob.domain.model.InterviewReport
import com.caldelia.englishopenjob.domain.model.Scenario
import java.util.UUID

/**
 * Immutable state, so change it with copy(), which keeps the same id. Building a new instance
 * without passing id draws a fresh random UUID, so it gets a different id.
 */
data class ConversationState(
    val scenario: Scenario,
    /** Current turn, starting at 0. */
    val turn: Int = 0,
    val messages: List<ChatMessage>,
    val feedback: List<Feedback> = emptyList(),
    /** True once the scenario is finished. */
    val done: Boolean = false,
    // Unique id for this session.
    val id: String = UUID.randomUUID().toString(),
    /** True once the Coach reviewed answers. */
    val coached: Boolean = false,
    /** Non-null if Coach review failed. */
    val coachError: String? = null,
    /** True while the next reply is pending. */
    val replyPending: Boolean = false,
    /** Interview report, if one was produced. */
    val report: InterviewReport? = null,
)
