/*
 * Prepares and calls the translation engine, imports or removes a stored CV, and draws the
 * translation card. The CV functions report through caller-owned MutableState holders, setting the
 * resume, details visibility and error text, and clearing the busy flag once they finish.
 * TranslationCard shows one state chosen from the listening flag, source text and TranslationUi,
 * and passes speak, copy, save and retry back through callbacks.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.usecase.InterviewResume
import java.util.concurrent.CancellationException

/**
 * Returns true only after prepare completes; an exception from prepare propagates to the caller
 * instead of producing false.
 */
internal suspend fun prepareEngine(engine: InterviewTranslationEngine): Boolean {
    engine.prepare()
    return true
}

private suspend fun translateText(
    engine: InterviewTranslationEngine,
    source: String,
    englishToSpanish: Boolean,
): String = engine.translate(source, englishToSpanish)

internal suspend fun importCv(
    resumeStore: InterviewResumeStore,
    uri: Uri,
    cvBusy: MutableState<Boolean>,
    cvError: MutableState<String?>,
    resume: MutableState<InterviewResume?>,
    showCvDetails: MutableState<Boolean>,
) {
    try {
        // importPdf yields a pair whose first element is the parsed resume
        val imported = resumeStore.importPdf(uri).first
        resume.value = imported
        showCvDetails.value = true
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        // On failure the previous resume and details visibility are left as they were; only the
        // error message changes.
        cvError.value = "No pude leer este PDF. Prueba con un archivo que tenga texto legible."
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag is reset however this
        // call ends.
        cvBusy.value = false
    }
}

internal suspend fun removeCv(
    resumeStore: InterviewResumeStore,
    resume: MutableState<InterviewResume?>,
    showCvDetails: MutableState<Boolean>,
    cvBusy: MutableState<Boolean>,
    cvError: MutableState<String?>,
) {
    try {
        resumeStore.remove()
        // State is cleared only after the store removal succeeds, so a failed removal keeps the
        // current resume and details state.
        resume.value = null
        showCvDetails.value = false
        cvError.value = null
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        cvError.value = "No pude quitar el CV. Vuelve a intentarlo."
    } finally {
        cvBusy.value = false
    }
}

/**
 * Keeps at most the first 1,200 characters; a 1,500-character paste becomes 1,200, shorter input
 * is unchanged.
 */
private fun limitInput(value: String): String = value.take(1_200)

// Clears the input field; disabled while the microphone is listening.
@Composable
private fun ClearInputButton(listening: Boolean, onClear: () -> Unit, label: String) {
    IconButton(onClick = onClear, enabled = !listening) {
        // The label is appended to the description, so label "texto" gives "Borrar texto" for
        // screen readers.
        Icon(Icons.Rounded.Close, "Borrar $label")
    }
}

/**
 * Branch order matters: listening wins over everything, then blank source, then available text,
 * which hides the failure flag if both are set; with neither, progress is shown.
 */
@Composable
internal fun TranslationCard(
    listening: Boolean,
    translation: TranslationUi,
    sourceText: String,
    targetLanguage: String,
    actionLabel: String,
    onSpeakTranslation: (TranslationUi) -> Unit,
    onCopyTranslation: (TranslationUi) -> Unit,
    onSave: (() -> Unit)?,
    onRetryTranslation: () -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text("Traducción · $targetLanguage", style = MaterialTheme.typography.labelLarge)
        when {
            listening -> Text(
                "Escuchando…",
                style = MaterialTheme.typography.bodyMedium,
            )

            sourceText.isBlank() -> Text(
                "La traducción aparece aquí.",
                style = MaterialTheme.typography.bodyMedium,
            )

            translation.text != null -> {
                // Selection lets the user copy part of the text; the polite live region announces
                // it once it appears.
                SelectionContainer {
                    Text(
                        translation.text,
                        modifier = Modifier.semantics { politeLiveRegion() },
                        style = MaterialTheme.typography.headlineMedium,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { onSpeakTranslation(translation) }) {
                        Icon(
                            Icons.Rounded.VolumeUp,
                            "Escuchar la traducción en $targetLanguage",
                        )
                    }
                    IconButton(onClick = { onCopyTranslation(translation) }) {
                        Icon(
                            Icons.Rounded.ContentCopy,
                            "Copiar la traducción en $targetLanguage",
                        )
                    }
                    // A null onSave hides the action button, while speak and copy are always shown
                    // with a translation.
                    onSave?.let {
                        TextButton(onClick = it) {
                            Text(actionLabel)
                        }
                    }
                }
            }

            translation.failed -> {
                Text("No pude traducir la frase. El texto original sigue arriba.")
                TextButton(onClick = onRetryTranslation) {
                    // No description on the icon because the adjacent Reintentar text already
                    // labels the button.
                    Icon(Icons.Rounded.Refresh, contentDescription = null)
                    Text("Reintentar")
                }
            }

            else -> Text(
                "Traduciendo…",
                modifier = Modifier.semantics { politeLiveRegion() },
            )
        }
    }
}

/**
 * Callable inside any semantics block; polite updates are announced without interrupting current
 * speech.
 */
internal fun SemanticsPropertyReceiver.politeLiveRegion() {
    liveRegion = LiveRegionMode.Polite
}
