package com.caldelia.englishopenjob.domain.model

/** Réponse du tour dialogué : sa correction + la suite de la conversation. */
data class ConversationReply(
    val feedback: Feedback,
    /** Prochaine question, ou null s'il n'y en a pas. */
    val question: String?,
    val done: Boolean,
    /** Bilan de la conversation, s'il existe. */
    val report: InterviewReport? = null,
)
