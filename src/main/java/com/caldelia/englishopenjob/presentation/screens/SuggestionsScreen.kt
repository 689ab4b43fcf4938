package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

private suspend fun submitSuggestion(
    submit: suspend (id: String, createdAtIso: String, suggestion: String) -> Boolean,
    id: MutableState<String>,
    createdAt: MutableState<String>,
    draft: MutableState<String>,
    sent: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    sending: MutableState<Boolean>,
) {
    try {
        val ok = submit(
            id.value,
            createdAt.value,
            draft.value,
        )
        sent.value = ok
        failed.value = !sent.value
        if (sent.value) {
            // Clear the form only after a successful submission.
            draft.value = ""
            id.value = ""
        }
    } catch (ce: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being caught below and shown as
        // a failed submission.
        throw ce
    } catch (_: Exception) {
        failed.value = true
    } finally {
        // Runs on success, failure and cancellation, so sending never stays set.
        sending.value = false
    }
}
