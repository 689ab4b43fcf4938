package com.caldelia.englishopenjob.presentation.screens

/** A single privacy explanation block with optional [links]. */
internal data class PrivacyItem(
    val icon: String,
    val title: String,
    val body: String,
    val links: List<PrivacyLink> = emptyList(),
)
