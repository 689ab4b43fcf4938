package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.Clipboard
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.presentation.components.ConversationMicrophone
import kotlinx.coroutines.CoroutineScope

private fun onTextChanged(draftText: MutableState<String>, text: String) {
    draftText.value = text
}

private fun moveAnswerAndClear(answerText: MutableState<String>, draftText: MutableState<String>) {
    // The answer becomes the new draft and is then emptied, so it shows in only one field.
    draftText.value = answerText.value
    answerText.value = ""
}

private fun onPasteRequested(
    clipboard: Clipboard,
    message: (String) -> Unit,
    scope: CoroutineScope,
    draftText: MutableState<String>
) {
    // A pasted value replaces the whole draft instead of being appended to it.
    pasteFromClipboard(scope, clipboard, message, { value -> draftText.value = value })
}

private fun clearAllFields(
    answerText: MutableState<String>,
    replyText: MutableState<String>,
    draftText: MutableState<String>
) {
    draftText.value = ""
    answerText.value = ""
    replyText.value = ""
}

private fun incrementCounter(translationCounter: MutableIntState) {
    translationCounter.intValue += 1
}

private fun speakSpanish(
    message: String,
    onSpeaking: (String) -> Unit,
    voiceController: VoiceController
) {
    speakText(voiceController, onSpeaking, message, "es-MX")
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
    // New captions go in at index 0, so the list is newest first and removing lastIndex drops the
    // oldest. Only the question text is trimmed; the answer is stored as given.
    captions.add(
        0,
        InterviewCaption(
            draftText.value.trim(),
            answer
        )
    )
    // Keep only the 8 most recent captions.
    if (captions.size > 8) {
        captions.removeAt(captions.lastIndex)
    }
}

private fun resetToDefaultQuestion(draftText: MutableState<String>) {
    draftText.value = "Tell me about yourself"
}

@Composable
private fun InterviewMicrophoneSection(
    voiceController: VoiceController,
    isBusy: Boolean,
    answerText: MutableState<String>,
    draftText: MutableState<String>,
    replyText: MutableState<String>,
    onBusyChanged: MutableState<Boolean>
) {
    // Keyed on voiceController so a replaced controller gets a new stop lambda; the other lambdas
    // keep the state holders from the first composition.
    val onStop = remember(voiceController) {
        {
            voiceController.stop()
            answerText.value = ""
            replyText.value = ""
        }
    }
    val onListeningChanged = remember {
        { value: String ->
            draftText.value = value
            // Clears the previous answer so it is not shown next to a new question.
            answerText.value = ""
        }
    }
    val onSpokenTextChanged = remember {
        { value: String -> replyText.value = value }
    }
    val onBusyChangedLambda = remember {
        { value: Boolean -> onBusyChanged.value = value }
    }
    val onFinishSpeaking = remember {
        { value: String -> answerText.value = value }
    }
    // The microphone is enabled only while nothing else is busy.
    ConversationMicrophone(
        "en-US",
        !isBusy,
        onStop,
        onListeningChanged,
        onSpokenTextChanged,
        onBusyChangedLambda,
        "Escuchar al reclutador",
        "Terminar y traducir",
        onFinishSpeaking,
        1200
    )
}
