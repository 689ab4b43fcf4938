package com.caldelia.englishopenjob.domain.model

/** The result of a finished session. [coins] defaults to 0. */
data class Completion(
    val progress: Progress,
    val xp: Int,
    val correct: Int,
    val total: Int,
    val coins: Int = 0,
)
