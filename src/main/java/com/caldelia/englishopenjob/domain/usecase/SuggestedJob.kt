/*
 * Holds a suggested job's texts and phrase pairs; responseHints defaults to empty, so callers may
 * omit it.
 */
package com.caldelia.englishopenjob.domain.usecase

data class SuggestedJob(
    val id: String,
    val title: String,
    val setting: String,
    val languageNeed: String,
    val matchReason: String,
    val phrases: List<Pair<String, String>>,
    val responseHints: List<String> = emptyList()
)
