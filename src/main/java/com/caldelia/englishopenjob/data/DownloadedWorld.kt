package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.game.GameQuestion

/** A game world inside an offline pack, with the questions of all its levels. */
data class DownloadedWorld(
    val id: String,
    val title: String,
    val color: String,
    val levels: Int,
    val questions: List<GameQuestion>,
)
