package com.caldelia.englishopenjob.presentation.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.InterviewReplyDrafts
import com.caldelia.englishopenjob.domain.usecase.InterviewResume
import com.caldelia.englishopenjob.presentation.components.Page
import java.util.concurrent.CancellationException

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
    val question = remember { mutableStateOf("") }
    val answer = remember { mutableStateOf("") }
    val pendingChoice: MutableState<AsrChoice?> = remember { mutableStateOf(null) }
    val notes = remember { mutableStateOf("") }
    val followUp = remember { mutableStateOf("") }
    val feedback = remember { mutableStateOf("") }
    val transcript = remember { mutableStateOf("") }
    val ready = remember { mutableStateOf(false) }
    val listening = remember { mutableStateOf(false) }
    val modelState = remember { mutableStateOf(InterviewModel.NOT_CHECKED) }
    val questionIndex = remember { mutableIntStateOf(0) }
    val answerIndex = remember { mutableIntStateOf(0) }
    val showAdvice = remember { mutableStateOf(false) }
    val speaking = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    val history = remember { mutableStateListOf<InterviewTurn>() }
    val engine = remember { InterviewTranslationEngine() }
    val context = LocalContext.current
    // A new store is made when the context or account changes, and the resume state keyed on it
    // starts over.
    val store = remember(context, accountId) { InterviewResumeStore(context, accountId) }
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current
    // Saved resume summary; null when none is available.
    val resume = remember(store) { mutableStateOf<InterviewResume?>(null) }
    // Starts true so the resume counts as loading until the first read finishes; keying on store
    // resets it for each account.
    val cvBusy = remember(store) { mutableStateOf(true) }
    val cvError = remember(store) { mutableStateOf<String?>(null) }
    // Keeps the voice controller in step with the translation engine while on screen.
    DisposableEffect(engine, voice) {
        fun sync() {
            val state = engine.voiceState
            voice.setSpeaking(state.speaking)
            if (state.sessionEnded) voice.stopListening()
        }
        // Runs once when the effect starts or when engine or voice changes, not on each later
        // engine update.
        sync()
        // Speaking is forced off on leaving, whatever state the engine was in.
        onDispose { voice.setSpeaking(false) }
    }
    // Loads the saved resume for the current store.
    LaunchedEffect(store) {
        try {
            resume.value = store.read()
        } catch (error: CancellationException) {
            // Cancellation, such as leaving the screen or a change of store, is rethrown so it is
            // never shown as a failed read.
            throw error
        } catch (error: Exception) {
            cvError.value = "No pude abrir el resumen guardado. Puedes volver a importar el CV."
        } finally {
            // Runs on success, failure and cancellation alike, so the busy flag cannot stay set
            // after a read attempt ends.
            cvBusy.value = false
        }
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        onDocumentPicked(scope, cvBusy, cvError, store, resume, speaking, uri)
    }
    // The question text is trimmed before translation; the answer line below does the same with
    // its own index and flag.
    val ui = rememberTranslation(engine, modelState.value, questionIndex.intValue, question.value.trim(), true, ready.value)
    val ui1 = rememberTranslation(engine, modelState.value, answerIndex.intValue, answer.value.trim(), false, listening.value)
    // The draft is rebuilt only when the question, its translation, profile, profession or resume
    // change.
    val draft = remember(question.value, ui.text, profile, professionName, resume.value) {
        InterviewReplyDrafts.forQuestion(question.value, ui.text, profile, professionName, resume.value)
    }
    Page("Intérprete de entrevista", "Escucha al reclutador y prepara tu respuesta en el mismo lugar.") {
        InterviewBody(ui, scope, clipboard, notify, voice, draft, ui1, engine, history, question, ready, feedback, notes, questionIndex, listening, resume, launcher, professionName, trackName, levelName, profile, cvBusy, speaking, cvError, showDialog, answer, pendingChoice, transcript, followUp, answerIndex, modelState, showAdvice)
    }
    // Dismissing the dialog clears the flag, so it stays hidden until something sets it again.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = { AdviceConfirm(cvBusy, scope, store, resume, cvError, showDialog, speaking) },
            dismissButton = { AdviceDismiss(showDialog) },
            title = { Text("Recomendaciones iniciales") },
            text = {
                Text(
                    "Antes de empezar, elige un CV, adjunta un archivo PDF o DOCX o escribe palabras clave " +
                        "para encontrar tus aciertos. El mismo objetivo también puede llegar desde el correo del reportero.",
                )
            },
        )
    }
}
