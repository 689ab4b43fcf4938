package com.caldelia.englishopenjob.presentation.screens

/**
 * As a data class, two cards are equal only when all four fields match.
 */
data class MemoryCard(
    val id: String,
    val english: Boolean,
    val text: String,
    val icon: String,
)
