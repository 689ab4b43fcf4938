package com.caldelia.englishopenjob.presentation

/**
 * Data class, so messages with equal user and text are equal.
 */
data class ChatMessage(val user: Boolean, val text: String)
