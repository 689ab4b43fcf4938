/*
 * Runs a two-way interview interpreter screen: the recruiter's English question is typed, pasted
 * or dictated and translated into Spanish, and the user's Spanish reply is translated into
 * English. InterviewTranslateScreen owns every piece of state as remembered holders and passes
 * them down to InterviewBody, the two InterpreterCards, the microphone sections and the CV context
 * block, which read and write the same holders. rememberTranslation waits briefly after each edit
 * and then asks the shared InterviewTranslationEngine, unless an exact translation is known. A
 * draft reply is built from the question, its translation, the profile and a resume summary
 * imported from a PDF and kept by InterviewResumeStore. The offline model is prepared on request,
 * each microphone is disabled while the other listens, and leaving the screen stops the voice and
 * closes the engine.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.content.ClipData
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.InterviewReplyDraft
import com.caldelia.englishopenjob.domain.usecase.InterviewReplyDrafts
import com.caldelia.englishopenjob.domain.usecase.InterviewResume
import com.caldelia.englishopenjob.domain.usecase.InterviewTranslator
import com.caldelia.englishopenjob.presentation.components.ConversationMicrophone
import com.caldelia.englishopenjob.presentation.components.Page
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Character cap applied to clipboard text read by pasteText and passed to both
 * ConversationMicrophone calls; for example, a 1500-character clipboard entry reaches the field as
 * its first 1200 characters.
 */
private const val TEXT_LIMIT = 1200

/**
 * Returns the translation state for one field and refreshes it from the engine whenever the source
 * text, direction, retry counter, microphone flag or model state changes. The question card calls
 * it with englishToSpanish = true and the reply card with false, so both share one engine but keep
 * separate state.
 */
@Composable
private fun rememberTranslation(
    engine: InterviewTranslationEngine,
    model: InterviewModel,
    retry: Int,
    source: String,
    englishToSpanish: Boolean,
    micInUse: Boolean
): TranslationUi {
    // Keyed on source, retry and direction, so any edit or retry tap resets the result to an empty
    // TranslationUi before the effect below fills it again; a change of micInUse or model alone
    // keeps the previous result on screen.
    var state by remember(source, retry, englishToSpanish) { mutableStateOf(TranslationUi()) }
    // micInUse and model are keys as well, so the effect reruns when dictation ends or when
    // preparation finishes, even though the text did not change.
    LaunchedEffect(engine, source, retry, micInUse, englishToSpanish, model) {
        // Nothing is translated for blank text or while that field's microphone is listening;
        // partial transcripts would otherwise start a request on every change.
        if (source.isBlank() || micInUse) return@LaunchedEffect
        // A known exact translation from InterviewTranslator is used at once, without the pause or
        // the engine, and it works even while the model is still being prepared.
        val exact = InterviewTranslator.exactTranslation(source, englishToSpanish)
        if (exact != null) { state = TranslationUi(exact); return@LaunchedEffect }
        // While the model is PREPARING, the engine is not called; when the state becomes READY or
        // FAILED, the model key restarts this effect and the translation goes ahead.
        if (model == InterviewModel.PREPARING) return@LaunchedEffect
        val text = try {
            // Short pause first; a change of any key cancels this effect before the engine is asked.
            delay(350)
            // READY gets 12 seconds and every other state gets 45 seconds, since NOT_CHECKED and
            // FAILED still call the engine. A timeout yields null, which is then reported as a
            // failure.
            withTimeoutOrNull(if (model == InterviewModel.READY) 12_000L else 45_000L) {
                engine.translate(source, englishToSpanish)
            }
        } catch (cancelled: CancellationException) { throw cancelled } catch (error: Exception) { null }
        // A null result from a timeout or an exception, or a blank result, becomes failed = true.
        // Otherwise the engine text is shown; for example, "Tell me about yourself" yields
        // TranslationUi(text) with the engine's Spanish string.
        state = if (!text.isNullOrBlank()) TranslationUi(text) else TranslationUi(failed = true)
    }
    return state
}

/**
 * Entry point of the interview screen. notify shows short messages to the user; accountId selects
 * the resume store, and profile, professionName, trackName and levelName feed both the context
 * line and the reply draft.
 */
@Composable
fun InterviewTranslateScreen(
    voice: VoiceController,
    notify: (String) -> Unit,
    profile: Profile? = null,
    accountId: String? = null,
    professionName: String? = null,
    trackName: String? = null,
    levelName: String? = null,
) {
    // Raw text of the recruiter's question and of the user's reply; both are trimmed only when
    // passed to rememberTranslation and to the caption and source comparisons.
    val question = remember { mutableStateOf("") }
    val answer = remember { mutableStateOf("") }
    // Trimmed question that the current reply was written for; the reply card compares it with the
    // live question to warn when the reply belongs to an earlier question.
    val replySource: MutableState<String?> = remember { mutableStateOf(null) }
    // Status and partial-transcript texts reported by each microphone; the cards show the partial
    // text when present and fall back to the status.
    val questionStatus = remember { mutableStateOf("") }
    val replyStatus = remember { mutableStateOf("") }
    val questionPartial = remember { mutableStateOf("") }
    val replyPartial = remember { mutableStateOf("") }
    // Set by each microphone's onActive callback. Each flag disables the other microphone, pauses
    // its own field's translation and locks its card's input.
    val questionListening = remember { mutableStateOf(false) }
    val replyListening = remember { mutableStateOf(false) }
    // Offline model lifecycle: NOT_CHECKED at start, PREPARING during prepare, then READY or
    // FAILED; it picks the timeout in rememberTranslation and the label of the prepare button.
    val modelState = remember { mutableStateOf(InterviewModel.NOT_CHECKED) }
    // Retry counters; each increment changes a key of rememberTranslation, which clears the result
    // and asks the engine again for the same text.
    val questionIndex = remember { mutableIntStateOf(0) }
    val answerIndex = remember { mutableIntStateOf(0) }
    val showCaptions = remember { mutableStateOf(false) }
    val showCvDetails = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    // Saved question and translation pairs, newest first, capped at eight by addCaption.
    val history = remember { mutableStateListOf<InterviewCaption>() }
    // One engine for the life of the composition, shared by both translations and by prepare;
    // interviewTranslateDisposal closes it.
    val engine = remember { InterviewTranslationEngine() }
    val context = LocalContext.current
    // A new store is created when the account or context changes, and the resume, busy and error
    // holders below are keyed on it, so another account starts from a fresh load.
    val store = remember(context, accountId) { InterviewResumeStore(context, accountId) }
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current
    // Saved resume summary; null when none is available.
    val resume = remember(store) { mutableStateOf<InterviewResume?>(null) }
    // Starts true so the CV buttons stay disabled until the first read below completes.
    val cvBusy = remember(store) { mutableStateOf(true) }
    val cvError = remember(store) { mutableStateOf<String?>(null) }
    // Stops the voice and closes the engine on leaving.
    DisposableEffect(engine, voice) { interviewTranslateDisposal(voice, engine) }
    // Loads the saved resume for the current store.
    LaunchedEffect(store) {
        try {
            // Reads the saved summary; a null result leaves the screen with no CV and the "Añadir
            // CV" button.
            resume.value = store.read()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Read failures other than cancellation keep resume null and show this message;
            // cancellation is rethrown so a store change stops the old load.
            cvError.value = "No pude abrir el resumen guardado. Puedes volver a importar el CV."
        } finally {
            // Cleared even after a failure or cancellation, so the CV buttons do not stay
            // disabled.
            cvBusy.value = false
        }
    }
    // OpenDocument picker whose result is handled by onCvPicked; the MIME filter comes from the
    // caller of launch.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        onCvPicked(scope, cvBusy, cvError, store, resume, showCvDetails, uri)
    }
    // Question direction: English to Spanish, paused while the recruiter microphone listens.
    val questionUi = rememberTranslation(engine, modelState.value, questionIndex.intValue, question.value.trim(), true, questionListening.value)
    // Reply direction: Spanish to English, paused while the reply is being dictated.
    val replyUi = rememberTranslation(engine, modelState.value, answerIndex.intValue, answer.value.trim(), false, replyListening.value)
    // Recomputed only when the question, its translation, the profile, the profession or the
    // loaded resume changes; a null draft hides the suggestion panel.
    val draft = remember(question.value, questionUi.text, profile, professionName, resume.value) {
        InterviewReplyDrafts.forQuestion(question.value, questionUi.text, profile, professionName, resume.value)
    }
    // All state holders go to InterviewBody by position, so any new parameter must be added in the
    // same slot in both lists.
    Page("Intérprete de entrevista", "Escucha al reclutador y prepara tu respuesta en el mismo lugar.") {
        InterviewBody(questionUi, scope, clipboard, notify, voice, draft, replyUi, engine, history, question, questionListening, questionPartial, questionStatus, questionIndex, replyListening, resume, launcher, professionName, trackName, levelName, profile, cvBusy, showCvDetails, cvError, showDialog, answer, replySource, replyPartial, replyStatus, answerIndex, modelState, showCaptions)
    }
    // The remove-CV confirmation lives outside Page and is driven only by showDialog, which the
    // remove button in the context block sets.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = { RemoveCvConfirm(cvBusy, scope, store, resume, cvError, showDialog, showCvDetails) },
            dismissButton = { RemoveCvDismiss(showDialog) },
            title = removeCvDialogTitle,
            text = removeCvDialogText,
        )
    }
}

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

private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag45(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag47(state: MutableState<Boolean>): Boolean = state.value

private fun writeShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readResume(state: MutableState<InterviewResume?>): InterviewResume? = state.value

private fun readBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readError(state: MutableState<String?>): String? = state.value

private fun setText(state: MutableState<String?>, value: String?) { state.value = value }

private fun setModel(state: MutableState<InterviewModel>, value: InterviewModel) { state.value = value }

// ─── Currículum ──────────────────────────────────────────────────────────────

// Marca la carga en curso, limpia el error previo e importa el archivo elegido.
internal fun onCvPicked(scope: CoroutineScope, resumeBusyState: MutableState<Boolean>, resumeErrorState: MutableState<String?>, resumeStore: InterviewResumeStore, resumeState: MutableState<InterviewResume?>, detailsState: MutableState<Boolean>, uri: Uri?) {
    // A null uri means the picker was closed without a choice; busy and error stay as they were.
    if (uri==null) return
    // Busy is set before the coroutine starts, so the attach, change and remove buttons are
    // disabled on this frame and no second import can begin.
    writeBusy(resumeBusyState,true); setText(resumeErrorState,null)
    // importCv receives the busy, error, resume and details holders, so it updates them once the
    // import ends.
    scope.launch { importCv(resumeStore, uri, resumeBusyState, resumeErrorState, resumeState, detailsState) }
}

// ─── Portapapeles ────────────────────────────────────────────────────────────

private fun copyText(scope: CoroutineScope, clipboard: Clipboard, notify: (String) -> Unit, text: String): Job =
    scope.launch {
        // The clip carries a fixed label; the copied text itself is passed through unchanged.
        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("EnglishOpenJob", text)))
        notify("Texto copiado")
    }

/**
 * Reads the first clipboard item as text, cut to TEXT_LIMIT, and hands it to onPaste; an empty
 * clipboard or blank text shows a message instead.
 */
private fun pasteText(scope: CoroutineScope, clipboard: Clipboard, notify: (String) -> Unit, onPaste: (String) -> Unit): Job =
    scope.launch {
        // Every step is null-safe, so a clipboard with no entry or non-text content ends as null
        // and takes the message branch.
        val text = clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text?.toString()
            ?.take(TEXT_LIMIT)
        if (text.isNullOrBlank()) notify("El portapapeles no contiene texto.") else onPaste(text)
    }

// ─── Voz ─────────────────────────────────────────────────────────────────────

private fun speak(controller: VoiceController, notify: (String) -> Unit, text: String, language: String) {
    // The language is set before each utterance because the same controller speaks both Spanish
    // and English.
    controller.language(language)
    // speak returns false when the text cannot be spoken, and only then is the user told the voice
    // is unavailable.
    if (!controller.speak(text)) notify("La voz no está disponible en este dispositivo.")
}

// ─── Ciclo de vida ───────────────────────────────────────────────────────────

internal fun prepare(scope: CoroutineScope, engineModelState: MutableState<InterviewModel>, engine: InterviewTranslationEngine) {
    // Set synchronously so the button and rememberTranslation see PREPARING before the work
    // starts.
    setModel(engineModelState, InterviewModel.PREPARING)
    scope.launch {
        val next = try {
            // Waits at most 120 seconds; a timeout gives null, which becomes false and then
            // FAILED.
            val ready = withTimeoutOrNull(120_000L) { awaitEngineReady(engine) } ?: false
            // Only an explicit true from the engine counts as READY.
            if (ready) InterviewModel.READY else InterviewModel.FAILED
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) { InterviewModel.FAILED }
        // Written even after an exception, so the state does not stay PREPARING and the button
        // becomes usable again.
        setModel(engineModelState, next)
    }
}

/**
 * Returns the result of prepareEngine for this engine.
 */
private suspend fun awaitEngineReady(engine: InterviewTranslationEngine): Boolean = prepareEngine(engine)

// Page body: question card, CV context, reply card, offline model and caption controls.
@Composable
private fun ColumnScope.InterviewBody(
    ui: TranslationUi,
    scope: CoroutineScope,
    clipboard: Clipboard,
    showMessage: (String) -> Unit,
    voiceController: VoiceController,
    replyDraft: InterviewReplyDraft?,
    replyUi: TranslationUi,
    translationEngine: InterviewTranslationEngine,
    captions: SnapshotStateList<InterviewCaption>,
    inputText: MutableState<String>,
    isListening: MutableState<Boolean>,
    partialText: MutableState<String>,
    statusText: MutableState<String>,
    selectedIndex: MutableIntState,
    replyIsListening: MutableState<Boolean>,
    resumeState: MutableState<InterviewResume?>,
    cvPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    professionName: String?,
    trackName: String?,
    levelName: String?,
    profile: Profile?,
    readingCv: MutableState<Boolean>,
    detailsExpanded: MutableState<Boolean>,
    cvError: MutableState<String?>,
    showRemoveDialog: MutableState<Boolean>,
    replyText: MutableState<String>,
    replySource: MutableState<String?>,
    replyPartial: MutableState<String>,
    replyStatus: MutableState<String>,
    replyCounter: MutableIntState,
    modelState: MutableState<InterviewModel>,
    captionsExpanded: MutableState<Boolean>
) {
            // Read once per composition; the card and the draft condition below use this snapshot
            // of the question.
            val input = inputText.value

            // Offered only while a translation exists and the question is not yet among the captions.
            val onSaveCaption: (() -> Unit)? = ui.text?.let { translated ->
                if (captions.any { it.english == inputText.value.trim() }) {
                    // No save action when the trimmed question already matches a saved caption's
                    // English text, so the same question is not stored twice.
                    null
                } else {
                    // The save callback is rebuilt only when the translated text changes; it reads
                    // the current question from inputText when clicked.
                    remember(translated) {
                        {
                            addCaption(captions, inputText, translated)
                        }
                    }
                }
            }

            // Question card: English in, Spanish out, locked while the recruiter microphone
            // listens.
            InterpreterCard(
                fieldLabel = "Pregunta del reclutador",
                label = "Inglés",
                value = "Español",
                text = input,
                onValueChange = { inputText.value = it },
                placeholder = "Escribe o pega lo que dijo el reclutador",
                ui = ui,
                isTranslating = isListening.value,
                status = partialText.value.ifBlank { statusText.value },
                onClear = {
                    statusText.value = ""
                    inputText.value = ""
                },
                onReplaceFromClipboard = {
                    scope.launch {
                        // Empty clipboards and entries with zero items are checked before
                        // getItemAt(0), so no index error occurs.
                        val pasted = clipboard.getClipEntry()?.clipData
                            ?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)?.text?.toString()
                        if (pasted.isNullOrBlank()) {
                            showMessage("No hay texto para pegar.")
                        } else {
                            // Replacing the question changes the source key of
                            // rememberTranslation, which clears the old translation and requests a
                            // new one.
                            inputText.value = pasted
                        }
                    }
                },
                onRetry = { incrementCounter(selectedIndex) },
                onSpeak = { text ->
                    speakSpanish(text, showMessage, voiceController)
                },
                onCopy = { translated ->
                    scope.launch {
                        // Only the translated text is copied, under the label "Traducción".
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Traducción", translated)))
                        showMessage("Traducción copiada.")
                    }
                },
                onSave = onSaveCaption,
                saveLabel = "Guardar pregunta",
                actionLabel = "Probar con una pregunta de ejemplo",
                onActionClick = {
                    inputText.value = "Tell me about yourself"
                },
                extraContent = {
                    // The microphone stays off while the reply is being dictated.
                    InterviewMicrophoneSection(voiceController, replyIsListening.value, partialText, inputText, statusText, isListening)
                    if (partialText.value.isNotBlank()) {
                        // Arguments are partialText then inputText, so the partial transcript
                        // becomes the question and the partial text is cleared.
                        TextButton(onClick = { moveAnswerAndClear(partialText, inputText) }, content = usePartialTranscriptLabel)
                    }
                })

            // CV context block between the question and the reply, sharing the busy, error,
            // details and dialog holders with the screen.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLow
            ) {
                InterviewContextSection(
                    resumeState = resumeState,
                    cvPickerLauncher = cvPickerLauncher,
                    targetRole = professionName,
                    targetTrack = trackName,
                    level = levelName,
                    profile = profile,
                    readingCv = readingCv,
                    detailsExpanded = detailsExpanded,
                    error = cvError,
                    showRemoveDialog = showRemoveDialog
                )
            }

            // The draft appears only for a non-blank question and a non-null draft from
            // InterviewReplyDrafts.
            if (input.isNotBlank() && replyDraft != null) {
                Surface(
                    shape = RoundedCornerShape(22.dp),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                    contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                ) {
                    // loading is the reply microphone flag, so the draft cannot overwrite an
                    // answer while dictation is running.
                    DraftSuggestion(
                        draft = replyDraft,
                        loading = replyIsListening.value,
                        answer = replyText,
                        question = inputText,
                        originalQuestion = replySource)
                }
            }

            // Reply card: Spanish in, English out. Each edit or paste records the current trimmed
            // question in replySource; for example, a reply written for "Tell me about yourself"
            // shows the earlier-question note once the question becomes "Why us?" while the reply
            // is not blank.
            InterpreterCard(
                fieldLabel = "Tu respuesta",
                label = "Español",
                value = "Inglés",
                text = replyText.value,
                onValueChange = {
                    replyText.value = it
                    replySource.value = inputText.value.trim()
                },
                placeholder = "Escribe o dicta lo que quieres responder",
                ui = replyUi,
                isTranslating = replyIsListening.value,
                status = replyPartial.value.ifBlank { replyStatus.value },
                onClear = {
                    replyStatus.value = ""
                    replyText.value = ""
                    replySource.value = null
                },
                onReplaceFromClipboard = {
                    scope.launch {
                        // Same null-safe clipboard read as the question card, but a successful
                        // paste also ties the reply to the current question.
                        val pasted = clipboard.getClipEntry()?.clipData
                            ?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)?.text?.toString()
                        if (pasted.isNullOrBlank()) {
                            showMessage("No hay texto para pegar.")
                        } else {
                            replyText.value = pasted
                            // Recording the question here keeps the earlier-question note hidden
                            // for freshly pasted text.
                            replySource.value = inputText.value.trim()
                        }
                    }
                },
                onRetry = { incrementCount(replyCounter) },
                onSpeak = { text ->
                    speakEnglish(voiceController, showMessage, text)
                },
                onCopy = { translated ->
                    scope.launch {
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Traducción", translated)))
                        showMessage("Traducción copiada.")
                    }
                },
                supporting = replySource.value?.takeIf { it != inputText.value.trim() && replyText.value.isNotBlank() }
                    ?.let { "Este texto se preparó para una pregunta anterior." },
                extraContent = {
                    // The microphone stays off while the recruiter is being heard.
                    MicrophoneSection(voiceController, isListening.value, replyPartial, replyStatus, replyText, inputText, replySource, replyIsListening)
                    if (replyPartial.value.isNotBlank()) {
                        // Moves the partial dictation into the reply, clears it and ties the reply
                        // to the current question.
                        TextButton(onClick = {
                            applyTranscript(replyPartial, replyText, replySource, inputText)
                        }, content = usePartialTranscriptLabel)
                    }
                })

            // Passing null clears the clipboard entry, which removes any copied translation as
            // well.
            TextButton(
                onClick = {
                    scope.launch {
                        clipboard.setClipEntry(null)
                        showMessage("Portapapeles borrado.")
                    }
                }
            ) { Text("Borrar portapapeles") }

            // Once READY, only a status line is shown and prepare cannot be started again from
            // here.
            if (modelState.value == InterviewModel.READY) {
                Text("Traducción sin conexión lista.", style = MaterialTheme.typography.bodySmall)
            } else {
                // PREPARING is set before the coroutine starts, so the button is disabled right
                // away and a second tap cannot start another prepare.
                // Any failure from prepare sets FAILED instead of propagating. The button is enabled
                // again in FAILED, which allows a retry.
                TextButton(
                    onClick = InterviewTranslateScreenPrepareRef(scope, modelState, translationEngine),
                    enabled = modelState.value != InterviewModel.PREPARING
                ) {
                    // The label follows the state: PREPARING, then FAILED with a retry hint,
                    // otherwise NOT_CHECKED.
                    if (modelState.value == InterviewModel.PREPARING) {
                        Text("Preparando traductor…")
                    } else if (modelState.value == InterviewModel.FAILED) {
                        Text("No se pudo preparar ahora. Inténtalo de nuevo.")
                    } else {
                        Text("Preparar traductor sin conexión")
                    }
                }
            }
            // The caption list and its toggle appear only after at least one question has been
            // saved.
            if (captions.isNotEmpty()) {
                TextButton(onClick = { captionsExpanded.value = !captionsExpanded.value }) {
                    Text(
                        if (captionsExpanded.value) "Ocultar subtítulos en tiempo real" else "Ver subtítulos en tiempo real (${captions.size})"
                    )
                }
                if (captionsExpanded.value) {
                    // Shown newest first, since addCaption inserts at index 0; only the Spanish
                    // text sits in a SelectionContainer for copying.
                    captions.forEach { caption ->
                        Text(
                            caption.english,
                            style = MaterialTheme.typography.labelLarge
                        )
                        SelectionContainer {
                            Text(
                                caption.spanish,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // One divider per caption, including the last.
                        HorizontalDivider()
                    }
                    // Clearing also collapses the list, so the toggle is hidden until a new
                    // caption is added.
                    TextButton(
                        onClick = {
                            captions.clear()
                            captionsExpanded.value = false
                        }
                    ) { Text("Limpiar subtítulos") }
                }
            }
}

private fun onTextChanged(draftText: MutableState<String>, text: String) {
    draftText.value = text
}

/**
 * Copies the first holder into the second and empties the first; InterviewBody passes the partial
 * transcript first and the question second.
 */
private fun moveAnswerAndClear(answerText: MutableState<String>, draftText: MutableState<String>) {
    draftText.value = answerText.value
    answerText.value = ""
}

/**
 * Fills draftText from the clipboard through pasteText, so the text is cut to TEXT_LIMIT and blank
 * content shows a message instead.
 */
private fun onPasteRequested(
    clipboard: Clipboard,
    message: (String) -> Unit,
    scope: CoroutineScope,
    draftText: MutableState<String>
) {
    pasteText(scope, clipboard, message, { value -> draftText.value = value })
}

/**
 * Empties all three holders; the order of the writes does not matter because each is independent.
 */
private fun clearAllFields(
    answerText: MutableState<String>,
    replyText: MutableState<String>,
    draftText: MutableState<String>
) {
    draftText.value = ""
    answerText.value = ""
    replyText.value = ""
}

/**
 * Any change to this counter is enough, since rememberTranslation only compares it as a key.
 */
private fun incrementCounter(translationCounter: MutableIntState) {
    translationCounter.intValue += 1
}

private fun speakSpanish(
    text: String,
    onMessage: (String) -> Unit,
    voiceController: VoiceController
) {
    // Speaks the Spanish translation of the question with the es-MX voice.
    speak(voiceController, onMessage, text, "es-MX")
}

private fun copyTextFromCaption(
    clipboard: Clipboard,
    message: (String) -> Unit,
    scope: CoroutineScope,
    text: String
) {
    copyText(scope, clipboard, message, text)
}

private fun addCaption(
    captions: SnapshotStateList<InterviewCaption>,
    draftText: MutableState<String>,
    answer: String
) {
    // Inserts at the front with the trimmed question as the English side and the translation as
    // the Spanish side.
    captions.add(
        0,
        InterviewCaption(
            draftText.value.trim(),
            answer
        )
    )
    // Keep only the 8 most recent captions.
    if (captions.size > 8) {
        // With eight captions already stored, a ninth insert makes the size 9 and drops the oldest
        // one from the end, back to 8.
        captions.removeAt(captions.lastIndex)
    }
}

/**
 * Sets the question to the sample sentence that the question card also offers.
 */
private fun resetToDefaultQuestion(draftText: MutableState<String>) {
    draftText.value = "Tell me about yourself"
}

/**
 * Recruiter microphone: dictates English into the question field and reports partial text, status
 * and listening state through the passed holders.
 */
@Composable
private fun InterviewMicrophoneSection(
    voiceController: VoiceController,
    isBusy: Boolean,
    partialText: MutableState<String>,
    question: MutableState<String>,
    statusText: MutableState<String>,
    listening: MutableState<Boolean>
) {
    // Keyed on voiceController so a replaced controller gets a new onStart lambda; the other lambdas
    // keep the state holders from the first composition.
    val onStart = remember(voiceController) {
        {
            // Any speech playback is stopped before listening begins, and leftover partial and
            // status text are cleared.
            voiceController.stop()
            partialText.value = ""
            statusText.value = ""
        }
    }
    // A final transcript replaces the whole question and clears the partial text, which starts a
    // new translation.
    val onTranscript = remember {
        { value: String ->
            question.value = value
            partialText.value = ""
        }
    }
    val onStatus = remember {
        { value: String -> statusText.value = value }
    }
    val onActive = remember {
        { value: Boolean -> listening.value = value }
    }
    val onPartial = remember {
        { value: String -> partialText.value = value }
    }
    // en-US recognition, disabled while the reply microphone listens, with transcripts limited to
    // TEXT_LIMIT.
    ConversationMicrophone(
        "en-US",
        !isBusy,
        onStart,
        onTranscript,
        onStatus,
        onActive,
        "Escuchar al reclutador",
        "Terminar y traducir",
        onPartial,
        TEXT_LIMIT
    )
}

// Context block of the interview translation screen: the target details,
// the CV reading status, the resume summary with the roles and skills found,
// and the buttons to pick a CV or change details.
@Composable
private fun InterviewContextSection(
    resumeState: MutableState<InterviewResume?>,
    cvPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    targetRole: String?,
    targetTrack: String?,
    level: String?,
    profile: Profile?,
    readingCv: MutableState<Boolean>,
    detailsExpanded: MutableState<Boolean>,
    error: MutableState<String?>,
    showRemoveDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Rounded.Description,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Contexto para responder",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Nulls are dropped and repeats removed, so a role that equals the motivation text
                // shows once. For example, role "Nurse", track null, level "B2" and motivation
                // "Nurse" give "Nurse · B2".
                val details =
                    listOfNotNull(
                        targetRole,
                        targetTrack,
                        level,
                        profile?.motivation,
                    ).distinct()
                // The details line is left out when every input is null, so the header shows only
                // the title.
                if (details.isNotEmpty()) {
                    Text(
                        text = details.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Disabled whenever readBusy reports true. The two buttons in the details row
            // follow the same rule, so no new pick can start during a read.
            TextButton(
                onClick = {
                    onAttachClicked(
                        cvPickerLauncher,
                        resumeState,
                        detailsExpanded,
                    )
                },
                enabled = !readBusy(readingCv),
            ) {
                // The label follows the same three cases as onAttachClicked: no resume, expanded,
                // or collapsed.
                AttachButtonLabel(readResume(resumeState), detailsExpanded)
            }
        }

        // Busy covers both the first read and later imports or removals.
        if (readBusy(readingCv)) {
            Text(
                text = "Leyendo CV…",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Any stored error message is shown until onCvPicked clears it for a new import.
        readError(error)?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The name and summary appear only when readResume returns a value. Roles, skills and
        // the extra buttons also need details to be expanded.
        readResume(resumeState)?.let {
            // The resume name is shown on at most two lines, whether or not details are expanded.
            Text(
                text = it.name,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 2,
            )

            if (readExpanded(detailsExpanded)) {
                // Roles and skills are merged and repeats dropped; for example, roles ["Nurse"]
                // and skills ["Triage", "Nurse"] give "Nurse · Triage", and two empty lists give
                // the not-found message.
                val facts = (it.roles + it.skills).distinct()
                Text(
                    text = if (facts.isEmpty()) "No encontré cargos o habilidades que pueda incluir en el borrador." else facts.joinToString(
                        " · "
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "El resumen se guarda en este dispositivo.",
                    style = MaterialTheme.typography.bodySmall,
                )

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = {
                            launchPdfPicker(cvPickerLauncher)
                        },
                        enabled = !readBusy(readingCv),
                    ) {
                        // Opens the same PDF picker as the attach button; the new import replaces
                        // the current summary through onCvPicked.
                        changeCvLabel()
                    }
                    TextButton(
                        onClick = {
                            showRemoveCvDialog(showRemoveDialog)
                        },
                        enabled = !readBusy(readingCv),
                    ) {
                        // Only opens the confirmation dialog; the removal itself starts from
                        // RemoveCvConfirm.
                        removeCvLabel()
                    }
                }
            }
        }
    }
}

// This file holds one section of the interview translation screen's top-level
// functions: the CV attachment controls, the draft suggestion, the answer and
// paste handlers, and the microphone section.

// Picks a PDF when no CV is loaded yet, otherwise shows or hides the loaded one.
private fun onAttachClicked(
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    resume: MutableState<InterviewResume?>,
    showResume: MutableState<Boolean>,
) {
    // The picker is filtered to PDF documents; once a resume exists, the same button only toggles
    // the details.
    if (resume.value == null) {
        launcher.launch(arrayOf("application/pdf"))
    } else {
        showResume.value = !showResume.value
    }
}

@Composable
private fun RowScope.AttachButtonLabel(
    resume: InterviewResume?,
    showResume: MutableState<Boolean>,
) {
    // Three labels: add when no resume is loaded, hide when the details are expanded, view
    // otherwise.
    Text(
        when {
            resume == null -> "Añadir CV"
            showResume.value -> "Ocultar CV"
            else -> "Ver CV"
        },
    )
}

/**
 * Same PDF filter as onAttachClicked, used by the change button.
 */
private fun launchPdfPicker(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    launcher.launch(arrayOf("application/pdf"))
}

private fun showRemoveCvDialog(dialogShown: MutableState<Boolean>) {
    dialogShown.value = true
}

/**
 * Shows the generated draft and its tip, with a button that copies the draft into the reply.
 */
@Composable
private fun DraftSuggestion(
    draft: InterviewReplyDraft,
    loading: Boolean,
    answer: MutableState<String>,
    question: MutableState<String>,
    originalQuestion: MutableState<String?>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Borrador para esta pregunta", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Text(draft.text)
        Text(draft.tip, style = MaterialTheme.typography.bodySmall)
        // Rebuilt only when the draft object changes; the click reads the live question, so the
        // reply is tied to the question shown at click time.
        val onClick =
            remember(draft) {
                {
                    answer.value = draft.text
                    originalQuestion.value = question.value.trim()
                }
            }
        // Disabled while the reply microphone listens, so a dictated transcript and the draft
        // cannot both write the answer.
        TextButton(
            onClick = onClick,
            enabled = !loading,
        ) {
            Icon(Icons.Rounded.Edit, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // The label warns that a non-blank answer will be replaced.
            Text(if (answer.value.isBlank()) "Usar borrador" else "Reemplazar mi respuesta")
        }
    }
}

/**
 * Stores the typed answer and ties it to the current trimmed question, matching the reply card's
 * own onValueChange.
 */
private fun onAnswerChanged(
    text: String,
    answer: MutableState<String>,
    question: MutableState<String>,
    originalQuestion: MutableState<String?>,
) {
    answer.value = text
    // Remember which question this answer belongs to.
    originalQuestion.value = question.value.trim()
}

/**
 * Same effect as the TextButton under the reply card: the partial transcript becomes the answer
 * and is cleared.
 */
private fun applyTranscript(
    transcript: MutableState<String>,
    answer: MutableState<String>,
    originalQuestion: MutableState<String?>,
    question: MutableState<String>,
) {
    answer.value = transcript.value
    transcript.value = ""
    originalQuestion.value = question.value.trim()
}

/**
 * Reply version of the paste handler: uses pasteText, so the text is capped at TEXT_LIMIT, and
 * ties the answer to the current question.
 */
private fun onPasteRequested(
    answer: MutableState<String>,
    question: MutableState<String>,
    originalQuestion: MutableState<String?>,
    scope: CoroutineScope,
    clipboard: Clipboard,
    onMessage: (String) -> Unit,
) {
    pasteText(scope, clipboard, onMessage) { text ->
        answer.value = text
        originalQuestion.value = question.value.trim()
    }
}

/**
 * Resets the answer, both transcripts and the question link; a null originalQuestion hides the
 * earlier-question note.
 */
private fun clearAll(
    answer: MutableState<String>,
    transcript: MutableState<String>,
    partialTranscript: MutableState<String>,
    originalQuestion: MutableState<String?>,
) {
    answer.value = ""
    transcript.value = ""
    partialTranscript.value = ""
    originalQuestion.value = null
}

/**
 * Bumps the reply retry key read by rememberTranslation.
 */
private fun incrementCount(count: MutableIntState) {
    count.intValue += 1
}

private fun speakEnglish(
    tts: VoiceController,
    onMessage: (String) -> Unit,
    text: String,
) {
    // Speaks the English translation of the reply with the en-US voice.
    speak(tts, onMessage, text, voiceLanguageCodeEnglishUs)
}

private fun copyAnswer(
    scope: CoroutineScope,
    clipboard: Clipboard,
    onMessage: (String) -> Unit,
    text: String,
) {
    // Copies through copyText, so the clip uses the fixed label and shows "Texto copiado".
    copyText(scope, clipboard, onMessage, text)
}

/**
 * Reply microphone: dictates Spanish into the answer; busy is the recruiter microphone flag, so
 * only one microphone runs at a time.
 */
@Composable
private fun MicrophoneSection(
    microphone: VoiceController,
    busy: Boolean,
    partialTranscript: MutableState<String>,
    status: MutableState<String>,
    answer: MutableState<String>,
    question: MutableState<String>,
    originalQuestion: MutableState<String?>,
    listening: MutableState<Boolean>,
) {
    // Disabled while the recruiter microphone is listening.
    val enabled = !busy
    // Stops the microphone and drops both the partial transcript and the status, but leaves answer
    // untouched.
    val onStart =
        remember(microphone) {
            {
                microphone.stop()
                partialTranscript.value = ""
                status.value = ""
            }
        }
    // A final transcript replaces the whole answer and records the current question, keeping the
    // earlier-question note in step.
    val onTranscript =
        remember {
            { text: String ->
                answer.value = text
                partialTranscript.value = ""
                originalQuestion.value = question.value.trim()
            }
        }
    val onStatus =
        remember {
            { text: String ->
                status.value = text
            }
        }
    val onActive =
        remember {
            { value: Boolean ->
                listening.value = value
            }
        }
    val onPartial =
        remember {
            { text: String ->
                partialTranscript.value = text
            }
        }
    // es-MX recognition with transcripts capped at TEXT_LIMIT, the same limit as the recruiter
    // microphone.
    ConversationMicrophone(
        voiceLanguageCodeSpanishMx,
        enabled,
        onStart,
        onTranscript,
        onStatus,
        onActive,
        "Dictar mi respuesta",
        "Terminar y traducir",
        onPartial,
        TEXT_LIMIT,
    )
}

/**
 * Locale tags shared by speakEnglish and MicrophoneSection.
 */
private const val voiceLanguageCodeEnglishUs = "en-US"

private const val voiceLanguageCodeSpanishMx = "es-MX"

/**
 * Card for one translation direction: a header showing label → value, an editable source field
 * with paste, an optional sample action, caller content such as a microphone, status and error
 * lines, then the result panel. isTranslating locks the input, clear, paste and sample actions.
 */
@Composable
internal fun InterpreterCard(
    label: String,
    value: String,
    text: String,
    onValueChange: (String) -> Unit,
    fieldLabel: String,
    placeholder: String,
    ui: TranslationUi,
    isTranslating: Boolean = false,
    supporting: String? = null,
    status: String = "",
    errorHint: String = "",
    onRetry: () -> Unit = {},
    onClear: () -> Unit = {},
    onReplaceFromClipboard: () -> Unit = {},
    actionLabel: String? = null,
    onActionClick: () -> Unit = {},
    extraContent: @Composable () -> Unit = {},
    onSave: (() -> Unit)? = null,
    saveLabel: String = "",
    onSpeak: (String) -> Unit = {},
    onCopy: (String) -> Unit = {},
    onShare: () -> Unit = {},
    resultPlaceholder: String = "",
) {
    // Colour scheme read once for the header, divider and field colours.
    val scheme = MaterialTheme.colorScheme

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
    ) {
        Column {
            // Header: source language → target language.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = label,
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = scheme.onSurfaceVariant,
                )
                Text(
                    text = value,
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            HorizontalDivider(color = scheme.outlineVariant)
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                supporting?.let {
                    Text(
                        text = it,
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Every edit is forwarded to the caller, which owns the text; the field keeps no
                // state of its own.
                TextField(
                    value = text,
                    onValueChange = { onValueChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    // Input is locked while a translation is running.
                    enabled = !isTranslating,
                    label = { Text(fieldLabel) },
                    placeholder = { Text(placeholder) },
                    // The clear button only appears once there is text to clear.
                    trailingIcon = if (text.isNotEmpty()) {
                        {
                            // The clear icon uses the field label as its content description and
                            // is disabled while translating.
                            IconButton(onClick = onClear, enabled = !isTranslating) {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = fieldLabel,
                                )
                            }
                        }
                    } else {
                        null
                    },
                    maxLines = 5,
                    minLines = 2,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = scheme.surfaceContainerLowest,
                        unfocusedContainerColor = scheme.surfaceContainerLowest,
                        disabledContainerColor = scheme.surfaceContainerLowest,
                    ),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Paste works through the caller's handler; this card does not read the
                    // clipboard itself.
                    TextButton(onClick = onReplaceFromClipboard, enabled = !isTranslating) {
                        Text("Paste")
                    }
                    // The extra action is only offered while the field is blank.
                    if (text.isBlank() && actionLabel != null) {
                        // For example, the question card offers the sample question only while the
                        // question is blank.
                        TextButton(onClick = onActionClick, enabled = !isTranslating) {
                            Text(actionLabel)
                        }
                    }
                }
                // Drawn between the paste row and the status line, so microphone controls sit
                // right under the field.
                extraContent()
                if (status.isNotBlank()) {
                    // Announced by accessibility services whenever it changes.
                    Text(
                        text = status,
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The error hint and its retry button appear only for a non-blank hint, and retry
                // is hidden while translating.
                if (errorHint.isNotBlank()) {
                    Text(
                        text = errorHint,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    if (!isTranslating) {
                        TextButton(onClick = onRetry) {
                            Text("Retry")
                        }
                    }
                }
            }
            // The result panel gets the same retry callback as the error hint, along with the
            // save, speak and copy actions.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = scheme.primaryContainer,
                contentColor = scheme.onPrimaryContainer,
            ) {
                TranslationResult(
                    targetLabel = value,
                    isTranslating = isTranslating,
                    sourceText = text,
                    ui = ui,
                    saveLabel = saveLabel,
                    onSave = onSave,
                    onSpeak = onSpeak,
                    onCopy = onCopy,
                    onRetry = onRetry,
                )
            }
        }
    }
}

@Composable
private fun interpreterCardTitle(ui: TranslationUi) {
    // Shows the translated text, or nothing when there is none.
    Text(
        text = ui.text.orEmpty(),
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.SemiBold,
    )
}

private fun interpreterCardSpeakClick(onSpeak: (String) -> Unit, ui: TranslationUi) {
    // Passes the translated text, or an empty string when none exists, to the caller's speak
    // action.
    onSpeak(ui.text.orEmpty())
}

/**
 * The result panel of [InterpreterCard]; [TranslationCard] draws it.
 */
@Composable
private fun TranslationResult(
    targetLabel: String,
    isTranslating: Boolean,
    sourceText: String,
    ui: TranslationUi,
    saveLabel: String,
    onSave: (() -> Unit)?,
    onSpeak: (String) -> Unit,
    onCopy: (String) -> Unit,
    onRetry: () -> Unit,
) = TranslationCard(
    isTranslating,
    ui,
    sourceText,
    targetLabel,
    saveLabel,
    { interpreterCardSpeakClick(onSpeak, it) },
    { interpreterCardCopyClick(onCopy, it) },
    onSave,
    onRetry,
)

@Composable
private fun interpreterCardSpeakIcon(language: String) {
    // The content description names the target language, for example "Escuchar en Español".
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
        contentDescription = "Escuchar en $language",
    )
}

private fun interpreterCardCopyClick(onCopy: (String) -> Unit, ui: TranslationUi) {
    // Passes the translated text, or an empty string, to the caller's copy action.
    onCopy(ui.text.orEmpty())
}

@Composable
private fun interpreterCardCopyIcon(language: String) {
    // The content description names the target language, for example "Copiar en Inglés".
    Icon(
        imageVector = Icons.Rounded.ContentCopy,
        contentDescription = "Copiar en $language",
    )
}

@Composable
private fun RowScope.interpreterCardButtonLabel(label: String) {
    // Plain text label used inside a button row.
    Text(text = label)
}

// Announces changes of the translated text politely to accessibility services.
private fun Modifier.interpreterCardLiveRegion(): Modifier =
    semantics { liveRegion = LiveRegionMode.Polite }

// The remove-CV dialog's confirm: closes the dialog and removes the stored CV.
@Composable
private fun RemoveCvConfirm(
    cvBusy: MutableState<Boolean>,
    scope: CoroutineScope,
    store: InterviewResumeStore,
    resume: MutableState<InterviewResume?>,
    cvError: MutableState<String?>,
    showDialog: MutableState<Boolean>,
    showCvDetails: MutableState<Boolean>,
) {
    // Closes the dialog and sets busy before launching the removal, so the button and the CV
    // actions are disabled during the work; removeCv receives the busy and error holders to update
    // when it ends.
    TextButton(
        onClick = {
            writeShown(showDialog, false)
            writeBusy(cvBusy, true)
            scope.launch { removeCv(store, resume, showCvDetails, cvBusy, cvError) }
        },
        enabled = !readBusy(cvBusy),
        content = removeCvDialogConfirmLabel,
    )
}

@Composable
private fun RemoveCvDismiss(showDialog: MutableState<Boolean>) {
    // Only hides the dialog; the stored CV is left as it was.
    TextButton(onClick = { writeShown(showDialog, false) }, content = cancelLabel)
}

// Releases the voice controller and the translation engine when the screen leaves composition.
private fun DisposableEffectScope.interviewTranslateDisposal(
    controller: VoiceController,
    engine: InterviewTranslationEngine,
): DisposableEffectResult = onDispose {
    // Runs when the screen leaves composition or when the engine or voice key changes; speech is
    // stopped before the engine is closed.
    controller.stop()
    engine.close()
}

/**
 * Function object used as the prepare button's onClick. Each recomposition builds a new one
 * holding the current scope, model holder and engine, and a click calls prepare with them.
 */
private class InterviewTranslateScreenPrepareRef(
    private val scope: CoroutineScope,
    private val model: MutableState<InterviewModel>,
    private val engine: InterviewTranslationEngine,
) : () -> Unit {
    override fun invoke() {
        prepare(scope, model, engine)
    }
}
