package com.caldelia.englishopenjob.domain.model

/** One chapter of the story. */
data class Chapter(
    val title: String,
    val text: String,
    val lesson: String,
    val phrase: String,
)
