package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.usecase.InterviewTranslator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

private const val TEXT_LIMIT = 1200

@Composable
private fun rememberTranslation(
    engine: InterviewTranslationEngine,
    model: InterviewModel,
    retry: Int,
    source: String,
    englishToSpanish: Boolean,
    micInUse: Boolean
): TranslationUi {
    // Keyed without micInUse and model, so those changes keep the last shown result while a new
    // request runs.
    var state by remember(source, retry, englishToSpanish) { mutableStateOf(TranslationUi()) }
    LaunchedEffect(engine, source, retry, micInUse, englishToSpanish, model) {
        if (source.isBlank() || micInUse) return@LaunchedEffect
        val exact = InterviewTranslator.exactTranslation(source, englishToSpanish)
        // An exact match skips the pause and engine, even while the model is preparing.
        if (exact != null) { state = TranslationUi(exact); return@LaunchedEffect }
        if (model == InterviewModel.PREPARING) return@LaunchedEffect
        val text = try {
            // Short pause first; a change of any key cancels this effect before the engine is asked.
            delay(350)
            // Timeout returns null, which shows as unavailable.
            withTimeoutOrNull(if (model == InterviewModel.READY) 12_000L else 45_000L) {
                engine.translate(source, englishToSpanish)
            }
        } catch (cancelled: CancellationException) { throw cancelled } catch (error: Exception) { null }
        // Null or blank engine output marks the translation unavailable.
        state = if (!text.isNullOrBlank()) TranslationUi(text) else TranslationUi(unavailable = true)
    }
    return state
}
