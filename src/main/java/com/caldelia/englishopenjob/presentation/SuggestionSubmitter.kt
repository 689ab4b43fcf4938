package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.AppContainer

/**
 * Keeps the three strings in the given order and returns submitSuggestion's result.
 */
internal class SuggestionSubmitter(private val container: AppContainer) : suspend (String, String, String) -> Boolean {
    override suspend fun invoke(p1: String, p2: String, p3: String): Boolean = container.submitSuggestion(p1, p2, p3)
}
