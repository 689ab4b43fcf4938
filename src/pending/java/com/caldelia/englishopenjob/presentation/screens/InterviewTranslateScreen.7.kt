package com.caldelia.englishopenjob.presentation.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.InterviewResume
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.InterviewReplyDraft
import com.caldelia.englishopenjob.presentation.components.ConversationMicrophone
import kotlinx.coroutines.CoroutineScope

// This file holds one section of the interview translation screen's top-level
// functions: the CV attachment controls, the draft suggestion, the answer and
// paste handlers, and the microphone section.

// Picks a PDF when no CV is loaded yet, otherwise shows or hides the loaded one.
private fun onAttachClicked(
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    resume: MutableState<InterviewResume?>,
    showResume: MutableState<Boolean>,
) {
    // With no CV loaded this picks a PDF. Once one is loaded it only toggles its visibility.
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
    Text(
        when {
            resume == null -> "Añadir CV"
            showResume.value -> "Ocultar CV"
            else -> "Ver CV"
        },
    )
}

private fun launchPdfPicker(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    launcher.launch(arrayOf("application/pdf"))
}

private fun showCvPanel(cvPanelVisible: MutableState<Boolean>) {
    cvPanelVisible.value = true
}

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
        // Keyed on draft, so a new draft replaces the captured text. The answer, question and
        // originalQuestion values are read at click time, so these must stay the same state
        // holders.
        val onClick =
            remember(draft) {
                {
                    answer.value = draft.text
                    originalQuestion.value = question.value.trim()
                }
            }
        TextButton(
            onClick = onClick,
            enabled = !loading,
        ) {
            Icon(Icons.Rounded.Edit, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // Reading answer here makes the label switch between using and replacing as the answer
            // turns blank or not.
            Text(if (answer.value.isBlank()) "Usar borrador" else "Reemplazar mi respuesta")
        }
    }
}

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

private fun applyTranscript(
    transcript: MutableState<String>,
    answer: MutableState<String>,
    originalQuestion: MutableState<String?>,
    question: MutableState<String>,
) {
    // Moves the transcript into the answer and then empties it, so the same text is not applied
    // again.
    answer.value = transcript.value
    transcript.value = ""
    originalQuestion.value = question.value.trim()
}

private fun onPasteRequested(
    answer: MutableState<String>,
    question: MutableState<String>,
    originalQuestion: MutableState<String?>,
    scope: CoroutineScope,
    clipboard: Clipboard,
    onMessage: (String) -> Unit,
) {
    // Answer and question are updated only when paste invokes this callback with text.
    paste(scope, clipboard, onMessage) { text ->
        answer.value = text
        originalQuestion.value = question.value.trim()
    }
}

private fun clearAll(
    answer: MutableState<String>,
    transcript: MutableState<String>,
    partialTranscript: MutableState<String>,
    originalQuestion: MutableState<String?>,
) {
    answer.value = ""
    transcript.value = ""
    partialTranscript.value = ""
    // Null, not an empty string, marks that no answer is tied to a question. Every path here that
    // sets answer also sets this to the trimmed question.
    originalQuestion.value = null
}

private fun incrementCount(count: MutableIntState) {
    // No upper bound, so it wraps to Int.MIN_VALUE after Int.MAX_VALUE.
    count.intValue += 1
}

private fun speakEnglish(
    tts: VoiceController,
    onMessage: (String) -> Unit,
    text: String,
) {
    speak(tts, onMessage, text, voiceLanguageCodeEnglishUs)
}

private fun copyAnswer(
    scope: CoroutineScope,
    clipboard: Clipboard,
    onMessage: (String) -> Unit,
    text: String,
) {
    copy(scope, clipboard, onMessage, text)
}

@Composable
private fun MicrophoneSection(
    microphone: VoiceController,
    busy: Boolean,
    transcript: MutableState<String>,
    partialTranscript: MutableState<String>,
    answer: MutableState<String>,
    question: MutableState<String>,
    originalQuestion: MutableState<String?>,
    startListening: MutableState<Boolean>,
) {
    val enabled = !busy
    // Stops the microphone and drops both the committed and the partial transcript, but leaves
    // answer untouched.
    val onStop =
        remember(microphone) {
            {
                microphone.stop()
                transcript.value = ""
                partialTranscript.value = ""
            }
        }
    // Keyed on nothing, so this lambda keeps the state holders from the first composition. Callers
    // must pass the same MutableState objects on every recomposition, or later writes land in
    // stale ones. The same holds for the other unkeyed lambdas below.
    val onTranscript =
        remember {
            { text: String ->
                answer.value = text
                transcript.value = ""
                originalQuestion.value = question.value.trim()
            }
        }
    val onPartialText =
        remember {
            { text: String ->
                partialTranscript.value = text
            }
        }
    val onToggle =
        remember {
            { value: Boolean ->
                startListening.value = value
            }
        }
    val onTextChange =
        remember {
            { text: String ->
                transcript.value = text
            }
        }
    // Dictation is in es-MX, while speakEnglish reads text aloud in en-US.
    ConversationMicrophone(
        voiceLanguageCodeSpanishMx,
        enabled,
        onStop,
        onTranscript,
        onPartialText,
        onToggle,
        "Dictar mi respuesta",
        "Terminar y traducir",
        onTextChange,
        1200,
    )
}

private const val voiceLanguageCodeEnglishUs = "en-US"

private const val voiceLanguageCodeSpanishMx = "es-MX"
