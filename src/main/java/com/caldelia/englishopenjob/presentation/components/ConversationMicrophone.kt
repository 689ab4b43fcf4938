/*
 * A composable that runs one dictation session at a time through the platform SpeechRecognizer and
 * reports results, partial text, status messages and active changes through caller callbacks. A
 * remembered recognizer reference and a MicrophoneState value form a small state machine: a button
 * tap or a granted permission leads to startListening, the listener lambdas move the state through
 * STARTING, LISTENING and PROCESSING, and release returns it to IDLE. A lifecycle observer,
 * disposal and a timeout effect keyed on the state all end sessions through the same release path.
 * The button and its pulsing dot only render the current state.
 */
package com.caldelia.englishopenjob.presentation.components

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlinx.coroutines.delay

/**
 * Runs dictation through the platform speech recognizer.
 *
 * The composable owns and destroys the speech recognizer, requests microphone permission,
 * reports status messages, and truncates the transcript to [transcriptLimit] before delivery.
 */
@Composable
fun ConversationMicrophone(
    languageTag: String,
    enabled: Boolean,
    onStart: () -> Unit,
    onTranscript: (String) -> Unit,
    onStatus: (String) -> Unit,
    onActive: (Boolean) -> Unit,
    startLabel: String = "Hablar",
    stopLabel: String = "Terminar de hablar",
    onPartial: ((String) -> Unit)? = null,
    transcriptLimit: Int = 500
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The listener lambdas and lifecycle observer are created once per session or effect, so
    // reading callbacks through rememberUpdatedState makes them call whatever the caller passed on
    // the latest recomposition.
    val currentTranscript by rememberUpdatedState(onTranscript)
    val currentStatus by rememberUpdatedState(onStatus)
    val currentStart by rememberUpdatedState(onStart)
    val currentActive by rememberUpdatedState(onActive)
    val currentPartial by rememberUpdatedState(onPartial)
    // A non-null value means a session is open. The instance also acts as an identity token that
    // lets callbacks from an older recognizer be ignored.
    val recognizer = remember { mutableStateOf<SpeechRecognizer?>(null) }
    // Drives the button's look and enabled flag, and keys the timeout effect below.
    val microphoneState = remember { mutableStateOf(MicrophoneState.IDLE) }

    // Ends the current session and can be called repeatedly; a second call finds a null recognizer
    // and does nothing visible.
    fun release() {
        val activeRecognizer = recognizer.value
        // The reference is cleared before destroy, so any callback arriving during or after
        // destroy fails its identity check.
        recognizer.value = null
        microphoneState.value = MicrophoneState.IDLE
        // Exceptions from destroy are swallowed so the state reset above is never skipped.
        runCatching { activeRecognizer?.destroy() }
        // Reports inactive only if a session existed, so ON_STOP followed by disposal sends
        // onActive(false) once.
        if (activeRecognizer != null) {
            currentActive(false)
        }
    }

    fun startListening() {
        // Ignores a start while a session is open, for example a second tap.
        if (recognizer.value != null) return
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            currentStatus("Este dispositivo no tiene un servicio de dictado. Puedes escribir tu respuesta.")
            return
        }
        try {
            // onStart runs before the recognizer is created. On the permission path it also ran at
            // the tap, so it fires twice there.
            currentStart()
            val speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            // Stored before the listener is attached so the identity checks in the lambdas match
            // this instance.
            recognizer.value = speechRecognizer
            microphoneState.value = MicrophoneState.STARTING
            currentActive(true)
            currentStatus("Abriendo el micrófono…")
            speechRecognizer.setRecognitionListener(
                SpeechCallbacks(
                    {
                        // Moves only STARTING to LISTENING. If the timeout has already released
                        // the session, the identity check fails and the signal is dropped.
                        if (recognizer.value === speechRecognizer &&
                            microphoneState.value == MicrophoneState.STARTING
                        ) {
                            microphoneState.value = MicrophoneState.LISTENING
                            currentStatus("Micrófono activo.")
                        }
                    },
                    {
                        // Enters PROCESSING from any state while this recognizer is current, which
                        // also restarts the timeout effect with its 10 second budget.
                        if (recognizer.value === speechRecognizer) {
                            microphoneState.value = MicrophoneState.PROCESSING
                            currentStatus("Preparando tu transcripción…")
                        }
                    },
                    { partial ->
                        if (recognizer.value === speechRecognizer && partial.isNotBlank()) {
                            (currentPartial ?: currentStatus)(partial.take(transcriptLimit))
                        }
                    },
                    { recognized ->
                        if (recognizer.value === speechRecognizer) {
                            // Released before delivery, so the caller sees onActive(false) before
                            // the transcript. A 620 character result is cut to its first 500
                            // characters with the default limit.
                            release()
                            if (recognized.isBlank()) {
                                currentStatus("No pude entender el audio. Vuelve a intentar o escribe.")
                            } else {
                                currentTranscript(recognized.take(transcriptLimit))
                                // An empty status clears the earlier progress message.
                                currentStatus("")
                            }
                        }
                    },
                    { error ->
                        if (recognizer.value === speechRecognizer) {
                            // Any error ends the session. The code is then mapped to one of four
                            // messages, with unlisted codes falling to the generic one.
                            release()
                            currentStatus(
                                when (error) {
                                    SpeechRecognizer.ERROR_NETWORK,
                                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT ->
                                        "El dictado perdió la conexión. Puedes reintentar o escribir."
                                    SpeechRecognizer.ERROR_NO_MATCH,
                                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT ->
                                        "No pude oír con claridad. Acerca el micrófono o escribe lo que escuchaste."
                                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                                        "Activa el permiso del micrófono en los ajustes de Android."
                                    else ->
                                        "El dictado no está disponible. Puedes escribir o pegar el texto."
                                }
                            )
                        }
                    }
                )
            )
            // Asks for free-form recognition in the caller's language tag, with partial results on
            // and at most one final result.
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            }
            // A RuntimeException thrown anywhere from creation to this call lands in the catch,
            // which undoes the partly opened session.
            speechRecognizer.startListening(intent)
        } catch (_: RuntimeException) {
            release()
            currentStatus("No se pudo abrir el micrófono. Puedes escribir tu respuesta.")
        }
    }

    // Keyed on the lifecycle, so a new lifecycle owner gets a fresh observer and the old one is
    // removed.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // The pause message is shown only when a session was open, but release runs in
                // every case and is a no-op when idle.
                if (recognizer.value != null) {
                    currentStatus("Dictado en pausa. Pulsa Hablar para intentarlo de nuevo.")
                }
                release()
            }
        }
        lifecycle.addObserver(observer)
        // Removing the observer and releasing here keeps the recognizer from outliving the
        // composable.
        onDispose {
            lifecycle.removeObserver(observer)
            release()
        }
    }

    // Stops a capture that runs too long, or gives up on a recognizer that never answered.
    LaunchedEffect(microphoneState.value) {
        // Every state change cancels the pending delay and starts a new one. IDLE schedules
        // nothing.
        if (microphoneState.value == MicrophoneState.IDLE) return@LaunchedEffect
        // LISTENING gets 30 seconds, while STARTING and PROCESSING get 10. For example, a session
        // stuck in STARTING at 10 seconds takes the else branch and is released, and one still
        // LISTENING at 30 seconds moves to PROCESSING and then has 10 more seconds to return a
        // result.
        delay(if (microphoneState.value == MicrophoneState.LISTENING) 30_000L else 10_000L)
        if (microphoneState.value == MicrophoneState.LISTENING) {
            microphoneState.value = MicrophoneState.PROCESSING
            currentStatus("Preparando tu transcripción…")
            try {
                // stopListening asks the recognizer to finish and deliver its result through the
                // listener, which then releases the session.
                recognizer.value?.stopListening()
            } catch (_: RuntimeException) {
                release()
                currentStatus("El dictado se interrumpió. Puedes reintentar o escribir.")
            }
        } else {
            release()
            currentStatus("El dictado no respondió. Puedes reintentar o escribir.")
        }
    }

    // The permission result may arrive after the screen stopped or the caller disabled input.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && enabled && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // Starts only if input is still enabled and the lifecycle is at least STARTED. A grant
            // under other conditions does nothing and shows no message.
            startListening()
        } else if (!granted) {
            // Only a denial produces a message.
            currentStatus("Permite el micrófono para dictar o escribe tu respuesta.")
        }
    }

    // Taps are accepted only in IDLE, which starts a session, and in LISTENING, which stops it.
    // STARTING and PROCESSING stay disabled.
    MicrophoneButton(
        state = microphoneState.value,
        enabled = enabled && microphoneState.value in setOf(
            MicrophoneState.IDLE,
            MicrophoneState.LISTENING
        ),
        startLabel = startLabel,
        stopLabel = stopLabel,
        onClick = {
            if (microphoneState.value == MicrophoneState.LISTENING) {
                // This manual stop follows the same path as the 30 second timeout.
                microphoneState.value = MicrophoneState.PROCESSING
                currentStatus("Preparando tu transcripción…")
                try {
                    recognizer.value?.stopListening()
                } catch (_: RuntimeException) {
                    release()
                    currentStatus("El dictado se interrumpió. Puedes reintentar o escribir.")
                }
            } else if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                startListening()
            } else {
                // onStart fires before the system dialog opens, even if permission is then denied.
                currentStart()
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    )
}

/**
 * Renders a full-width pill button whose icon, label and colors come only from the given state.
 * All behavior is supplied by onClick.
 */
@Composable
private fun MicrophoneButton(
    state: MicrophoneState,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    startLabel: String = "Hablar",
    stopLabel: String = "Terminar de hablar"
) {
    val shape = RoundedCornerShape(28.dp)
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled,
        shape = shape,
        colors = if (state == MicrophoneState.LISTENING) {
            // LISTENING switches to the error palette so the button reads as a stop control.
            ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError
            )
        } else {
            ButtonDefaults.buttonColors()
        }
    ) {
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // IDLE shows a microphone glyph and LISTENING shows the pulsing dot. The two waiting
            // states show a small spinner.
            when (state) {
                MicrophoneState.IDLE ->
                    Text("🎙️", style = MaterialTheme.typography.titleMedium)
                MicrophoneState.LISTENING ->
                    RecordingDot()
                MicrophoneState.STARTING,
                MicrophoneState.PROCESSING ->
                    // The spinner follows the content color.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = LocalContentColor.current,
                        strokeWidth = 2.dp
                    )
            }
            Spacer(Modifier.width(10.dp))
            // STARTING and PROCESSING use fixed labels, while the other two states use the
            // caller's labels.
            Text(
                when (state) {
                    MicrophoneState.IDLE -> startLabel
                    MicrophoneState.STARTING -> "Abriendo micrófono…"
                    MicrophoneState.LISTENING -> stopLabel
                    MicrophoneState.PROCESSING -> "Transcribiendo…"
                },
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Pulses a 12 dp dot between 0.7x and 1.25x scale, taking 650 ms each way and then reversing.
 */
@Composable
private fun RecordingDot() {
    val transition = rememberInfiniteTransition(label = "recordingDot")
    val scale by transition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1.25f,
        animationSpec = infiniteRepeatable(tween(650), RepeatMode.Reverse),
        label = "recordingDotScale"
    )
    Box(
        modifier = Modifier
            .size(12.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .background(MaterialTheme.colorScheme.onError, CircleShape)
    )
}

/**
 * Shows all four states stacked, with STARTING and PROCESSING disabled to match the enable rule in
 * ConversationMicrophone.
 */
@Composable
private fun MicrophoneStatesPreview() {
    EnglishOpenJobTheme {
        Column(
            modifier = Modifier.padding(40.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            MicrophoneButton(
                state = MicrophoneState.IDLE,
                enabled = true,
                onClick = {}
            )
            MicrophoneButton(
                state = MicrophoneState.STARTING,
                enabled = false,
                onClick = {}
            )
            MicrophoneButton(
                state = MicrophoneState.LISTENING,
                enabled = true,
                onClick = {}
            )
            MicrophoneButton(
                state = MicrophoneState.PROCESSING,
                enabled = false,
                onClick = {}
            )
        }
    }
}

/**
 * Both preview entries render the same four-state stack on a background.
 */
@Preview(showBackground = true)
@Composable
private fun ConversationMicrophonePreview() {
    MicrophoneStatesPreview()
}

@Preview(showBackground = true)
@Composable
private fun ConversationMicrophoneDarkPreview() {
    MicrophoneStatesPreview()
}
