/*
 * Suspending callback handing suggestion id, occurrence time and message to
 * AppContainer.submitSuggestion and returning its Boolean result unchanged.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.AppContainer

internal class SuggestionSubmitter(private val container: AppContainer) : suspend (String, String, String) -> Boolean {
    override suspend fun invoke(id: String, occurredAt: String, message: String): Boolean = container.submitSuggestion(id, occurredAt, message)
}
