package com.caldelia.englishopenjob.domain.game

/**
 * Premium and accessible are separate flags, so a premium world can still be accessible.
 */
data class GameWorld(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: String,
    val color: String,
    val premium: Boolean,
    val levels: Int,
    val accessible: Boolean,
    /** Set on the device for worlds served from an offline pack. */
    val downloaded: Boolean = false,
)
