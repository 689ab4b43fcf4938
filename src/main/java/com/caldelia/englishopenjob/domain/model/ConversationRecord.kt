package com.caldelia.englishopenjob.domain.model

/** Une conversation passée et ses corrections. */
data class ConversationRecord(
    val id: String,
    /** Date de la conversation. */
    val at: String,
    val feedback: List<Feedback>,
    /** Bilan de la conversation, s'il existe. */
    val report: InterviewReport? = null,
)
