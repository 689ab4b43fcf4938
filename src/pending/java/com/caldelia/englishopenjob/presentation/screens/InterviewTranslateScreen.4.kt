package com.caldelia.englishopenjob.presentation.screens

import android.Manifest
import android.content.ClipData
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.InterviewReplyDraft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Page body: question card, recorder panel, reply card, offline model and caption controls.
@Composable
private fun ColumnScope.InterviewTranslateScreenPage(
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
    recognizedText: MutableState<String>,
    selectedIndex: MutableIntState,
    replyIsListening: MutableState<Boolean>,
    panelState: MutableState<Boolean>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    textA: String,
    textB: String,
    textC: String,
    profile: Profile,
    pickedAudio: MutableState<String?>,
    isRecording: MutableState<Boolean>,
    hasPermission: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    replyText: MutableState<String>,
    replySource: MutableState<String?>,
    replyRecognized: MutableState<String>,
    replyDisplayed: MutableState<String>,
    replyCounter: MutableIntState,
    modelState: MutableState<InterviewModel>,
    captionsExpanded: MutableState<Boolean>
) {
            val input = inputText.value

            // Offered only while a translation exists and the question is not yet among the captions.
            val onSaveCaption: (() -> Unit)? = ui.text?.let { translated ->
                if (captions.any { it.english == inputText.value.trim() }) {
                    null
                } else {
                    // Keyed on the translated text so the same lambda is reused while the
                    // translation is unchanged. The question is read from inputText when the
                    // button is clicked, not when the lambda was built.
                    remember(translated) {
                        {
                            captions.add(InterviewCaption(english = inputText.value.trim(), spanish = translated))
                            Unit
                        }
                    }
                }
            }

            InterpreterCard(
                title = "Pregunta del reclutador",
                sourceLabel = "Inglés",
                targetLabel = "Español",
                inputValue = input,
                onInputChanged = { inputText.value = it },
                hint = "Escribe o pega lo que dijo el reclutador",
                ui = ui,
                isBusy = isListening.value,
                partial = partialText.value,
                recognized = recognizedText.value,
                onClear = {
                    recognizedText.value = ""
                    inputText.value = ""
                },
                onListen = {
                    scope.launch {
                        // Only the first clip item is read. An empty clipboard, a clip with no
                        // items or blank text shows a message and leaves the question unchanged.
                        val pasted = clipboard.getClipEntry()?.clipData
                            ?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)?.text?.toString()
                        if (pasted.isNullOrBlank()) {
                            showMessage("No hay texto para pegar.")
                        } else {
                            inputText.value = pasted
                        }
                    }
                },
                onSave = {
                    inputText.value = recognizedText.value.trim()
                    partialText.value = ""
                },
                onReset = { selectedIndex.intValue = -1 },
                onVoiceResult = { text ->
                    voiceController.speak(text, showMessage)
                },
                onCopy = { translated ->
                    scope.launch {
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Traducción", translated)))
                        showMessage("Traducción copiada.")
                    }
                },
                onRepeat = onSaveCaption,
                saveLabel = "Guardar pregunta",
                sampleLabel = "Probar con una pregunta de ejemplo",
                onSample = {
                    inputText.value = "Tell me about yourself"
                },
                content = {
                    TextButton(onClick = {
                        if (isListening.value) {
                            voiceController.stopListening()
                            isListening.value = false
                        } else {
                            // Clears the reply card's listening flag so at most one card shows as
                            // busy when recognition starts here.
                            replyIsListening.value = false
                            recognizedText.value = ""
                            partialText.value = ""
                            isListening.value = true
                            // The final result fills both the recognized text and the question
                            // field, then clears the busy flag. Partial results only update
                            // partialText.
                            voiceController.startListening("en-US", onPartial = { partialText.value = it }) { result ->
                                recognizedText.value = result
                                inputText.value = result
                                isListening.value = false
                            }
                        }
                    }) {
                        Text(if (isListening.value) "Detener escucha" else "Escuchar al reclutador")
                    }
                })

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLow
            ) {
                VoiceRecorderPanel(
                    expanded = panelState,
                    profile = profile,
                    pickedAudio = pickedAudio,
                    isRecording = isRecording,
                    hasPermission = hasPermission,
                    errorMessage = errorMessage,
                    onRequestPermission = {
                        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    },
                    backCameraLabel = textA,
                    frontCameraLabel = textB,
                    permissionText = textC
                )
            }

            // Reply suggestions appear only when there is a non-blank question and a draft to work
            // from.
            if (input.isNotBlank() && replyDraft != null) {
                Surface(
                    shape = RoundedCornerShape(22.dp),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                    contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                ) {
                    ImprovementOptions(
                        draft = replyDraft,
                        isListening = replyIsListening.value,
                        onUseIt = { improved ->
                            replyText.value = improved
                            replySource.value = inputText.value.trim()
                        })
                }
            }

            InterpreterCard(
                title = "Tu respuesta",
                sourceLabel = "Español",
                targetLabel = "Inglés",
                inputValue = replyText.value,
                onInputChanged = {
                    replyText.value = it
                    replySource.value = inputText.value.trim()
                },
                hint = "Escribe o dicta lo que quieres responder",
                ui = replyUi,
                isBusy = replyIsListening.value,
                partial = replyRecognized.value,
                recognized = replyDisplayed.value,
                onClear = {
                    replyDisplayed.value = ""
                    replyText.value = ""
                    replySource.value = null
                },
                onListen = {
                    scope.launch {
                        val pasted = clipboard.getClipEntry()?.clipData
                            ?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)?.text?.toString()
                        if (pasted.isNullOrBlank()) {
                            showMessage("No hay texto para pegar.")
                        } else {
                            replyText.value = pasted
                            // A pasted reply is tied to the question shown at paste time, the same
                            // as typed or dictated replies.
                            replySource.value = inputText.value.trim()
                        }
                    }
                },
                onSave = {
                    replyText.value = replyDisplayed.value.trim()
                    replyRecognized.value = ""
                    replySource.value = null
                },
                onReset = { replyCounter.intValue++ },
                onVoiceResult = { text ->
                    voiceController.speak(text, showMessage)
                },
                onCopy = { translated ->
                    scope.launch {
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Traducción", translated)))
                        showMessage("Traducción copiada.")
                    }
                },
                note = replySource.value?.takeIf { it != inputText.value.trim() && replyText.value.isNotBlank() }
                    ?.let { "Este texto se preparó para una pregunta anterior." },
                content = {
                    TextButton(onClick = {
                        if (replyIsListening.value) {
                            voiceController.stopListening()
                            replyIsListening.value = false
                        } else {
                            // Mirrors the question card by clearing its listening flag before
                            // dictation in Spanish starts.
                            isListening.value = false
                            replyDisplayed.value = ""
                            replyRecognized.value = ""
                            replyIsListening.value = true
                            voiceController.startListening("es-ES", onPartial = { replyRecognized.value = it }) { result ->
                                replyDisplayed.value = result
                                replyText.value = result
                                // Dictated replies are tied to the question shown when the result
                                // arrives.
                                replySource.value = inputText.value.trim()
                                replyIsListening.value = false
                            }
                        }
                    }) {
                        Text(if (replyIsListening.value) "Detener dictado" else "Dictar respuesta")
                    }
                })

            TextButton(
                onClick = {
                    scope.launch {
                        // Passing null clears the system clipboard, including any translation
                        // copied above.
                        clipboard.setClipEntry(null)
                        showMessage("Portapapeles borrado.")
                    }
                }
            ) { Text("Borrar portapapeles") }

            // Once the model is READY the prepare button is no longer offered.
            if (modelState.value == InterviewModel.READY) {
                Text("Traducción sin conexión lista.", style = MaterialTheme.typography.bodySmall)
            } else {
                // PREPARING is set before the coroutine starts, so the button is disabled right
                // away and a second tap cannot start another prepare.
                TextButton(
                    onClick = {
                        modelState.value = InterviewModel.PREPARING
                        scope.launch {
                            // Any failure from prepare sets ERROR instead of propagating. The
                            // button is enabled again in ERROR, which allows a retry.
                            runCatching {
                                // Prepare runs on the IO dispatcher so the UI thread is not
                                // blocked while the model is set up.
                                withContext(Dispatchers.IO) { translationEngine.prepare() }
                            }.onSuccess { modelState.value = InterviewModel.READY }
                                .onFailure { modelState.value = InterviewModel.ERROR }
                        }
                    },
                    enabled = modelState.value != InterviewModel.PREPARING
                ) {
                    if (modelState.value == InterviewModel.PREPARING) {
                        Text("Preparando traductor…")
                    } else if (modelState.value == InterviewModel.ERROR) {
                        Text("No se pudo preparar ahora. Inténtalo de nuevo.")
                    } else {
                        Text("Preparar traductor sin conexión")
                    }
                }
            }
            // The caption section is shown only when the list is non-empty, and the collapsed
            // label shows how many captions there are.
            if (captions.isNotEmpty()) {
                TextButton(onClick = { captionsExpanded.value = !captionsExpanded.value }) {
                    Text(
                        if (captionsExpanded.value) "Ocultar subtítulos en tiempo real" else "Ver subtítulos en tiempo real (${captions.size})"
                    )
                }
                if (captionsExpanded.value) {
                    captions.forEach { caption ->
                        Text(
                            caption.english,
                            style = MaterialTheme.typography.labelLarge
                        )
                        // Only the Spanish line is selectable, so the translation can be copied by
                        // hand.
                        SelectionContainer {
                            Text(
                                caption.spanish,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        HorizontalDivider()
                    }
                    // Clearing also collapses the section, so it starts collapsed when a caption
                    // is next saved.
                    TextButton(
                        onClick = {
                            captions.clear()
                            captionsExpanded.value = false
                        }
                    ) { Text("Limpiar subtítulos") }
                }
            }
}
