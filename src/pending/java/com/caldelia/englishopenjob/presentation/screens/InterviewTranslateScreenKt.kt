package com.caldelia.englishopenjob.presentation.screens

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.usecase.InterviewResume

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun prepareEngine(engine: InterviewTranslationEngine): Boolean {
    engine.prepare()
    return true
}

internal fun prepare(
    scope: CoroutineScope,
    model: MutableState<InterviewModel>,
    engine: InterviewTranslationEngine,
) {
    scope.launch {
        prepareEngine(engine)
    }
}

private suspend fun translateText(
    engine: InterviewTranslationEngine,
    source: String,
    englishToSpanish: Boolean,
): String = engine.translate(source, englishToSpanish)

private suspend fun importCv(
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
        // Details are shown only once a parsed resume has been assigned.
        resume.value = imported
        showCvDetails.value = true
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the coroutine still ends as cancelled instead of being
        // reported as an unreadable PDF.
        throw cancelled
    } catch (_: Exception) {
        cvError.value = "No pude leer este PDF. Prueba con un archivo que tenga texto legible."
    } finally {
        // Runs on success, failure and cancellation, so the busy flag never stays set after an
        // import attempt.
        cvBusy.value = false
    }
}

private suspend fun removeCv(
    resumeStore: InterviewResumeStore,
    resume: MutableState<InterviewResume?>,
    showCvDetails: MutableState<Boolean>,
    cvBusy: MutableState<Boolean>,
    cvError: MutableState<String?>,
) {
    try {
        resumeStore.remove()
        // Local state is cleared only after the stored CV is removed; if removal throws, the
        // current resume stays shown.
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
