package com.caldelia.englishopenjob.notifications.presentation

/**
 * Defaults mean push is off and nothing is known to block it; message is the last status line.
 */
data class PushUiState(
    val enabled: Boolean = false,
    val systemAllowed: Boolean = true,
    val busy: Boolean = false,
    val message: String? = null
)
