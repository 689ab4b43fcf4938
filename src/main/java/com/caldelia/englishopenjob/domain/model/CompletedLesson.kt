package com.caldelia.englishopenjob.domain.model

/** A completed lesson: when, best score, out of what total. */
data class CompletedLesson(
    val at: String,
    val best: Int,
    val total: Int,
)
