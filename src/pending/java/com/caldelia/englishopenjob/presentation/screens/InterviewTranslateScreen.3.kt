package com.caldelia.englishopenjob.presentation.screens

import android.content.ClipData
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.InterviewResume
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

private fun readText5(state: MutableState<String>): String = state.value

private fun readText8(state: MutableState<String>): String = state.value

private fun readText11(state: MutableState<String>): String = state.value

private fun readText14(state: MutableState<String>): String = state.value

private fun readText17(state: MutableState<String>): String = state.value

private fun readText20(state: MutableState<String>): String = state.value

private fun readText23(state: MutableState<String>): String = state.value

private fun readFlag26(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag27(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag29(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag30(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readModel32(state: MutableState<InterviewModel>): InterviewModel = state.value

private fun readCount35(state: MutableIntState): Int = state.intValue

private fun readCount38(state: MutableIntState): Int = state.intValue

private fun readFlag41(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag42(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag44(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag45(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag47(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag48(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readResume53(state: MutableState<InterviewResume>): InterviewResume = state.value

private fun readFlag56(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag57(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readText59(state: MutableState<String?>): String? = state.value

// ─── Currículum ──────────────────────────────────────────────────────────────

// Marca la carga en curso, limpia el error previo e importa el archivo elegido.
internal fun onCvPicked(scope: CoroutineScope, resumeBusyState: MutableState<Boolean>, resumeErrorState: MutableState<String?>, resumeStore: InterviewResumeStore, interviewerListeningState: MutableState<Boolean>, interviewerErrorState: MutableState<String>, uri: Uri?) {
    // A null uri leaves the busy and error states untouched.
    if (uri==null) return
    // The previous error is cleared before the import starts, so it does not show during the new
    // load.
    writeFlag57(resumeBusyState,true); setText(resumeErrorState,null)
    scope.launch { cvPickerTask(resumeStore, uri, interviewerListeningState, interviewerErrorState, resumeErrorState, resumeBusyState) }
}

// ─── Portapapeles ────────────────────────────────────────────────────────────

private fun copyText(scope: CoroutineScope, clipboard: Clipboard, notify: (String) -> Unit, text: String): Job =
    scope.launch {
        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("EnglishOpenJob", text)))
        notify("Texto copiado")
    }

private fun pasteText(scope: CoroutineScope, clipboard: Clipboard, notify: (String) -> Unit, onPaste: (String) -> Unit): Job =
    scope.launch {
        // Only the first clip item is read, cut to 1200 characters. A missing or blank clip sends
        // a notice instead of calling onPaste.
        val text = clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text?.toString()
            ?.take(1200)
        if (text.isNullOrBlank()) notify("El portapapeles no contiene texto.") else onPaste(text)
    }

// ─── Voz ─────────────────────────────────────────────────────────────────────

private fun speak(controller: VoiceController, notify: (String) -> Unit, text: String, language: String) {
    // The language is set first so the text is spoken in the requested language. A false result
    // from speak means nothing was spoken.
    controller.language(language)
    if (!controller.speak(text)) notify("La voz no está disponible en este dispositivo.")
}

// ─── Ciclo de vida ───────────────────────────────────────────────────────────

internal fun prepare(scope: CoroutineScope, engineModelState: MutableState<InterviewModel>, engine: InterviewTranslationEngine) {
    // PREPARING is set before the coroutine starts, so the state changes at once, even before the
    // first suspension.
    setModel(engineModelState, InterviewModel.PREPARING)
    scope.launch {
        val next = try {
            // Waits at most 120 seconds. A timeout gives null, which counts as not ready and ends
            // in FAILED.
            val ready = withTimeoutOrNull(120_000L) { awaitEngineReady(engine) } ?: false
            if (ready) InterviewModel.READY else InterviewModel.FAILED
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) { InterviewModel.FAILED }
        setModel(engineModelState, next)
    }
}

/**
 * The engine must call its callback at most once, because a second resume of the same continuation
 * throws. If the timeout cancels the wait first, a later callback is ignored, but engine.prepare
 * itself keeps running.
 */
private suspend fun awaitEngineReady(engine: InterviewTranslationEngine): Boolean =
    suspendCancellableCoroutine { continuation ->
        engine.prepare { continuation.resume(it) }
    }
