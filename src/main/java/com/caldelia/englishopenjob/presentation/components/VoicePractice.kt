/*
 * Builds a Compose card for hearing a model sentence and practising it aloud, with all audio work
 * handed to a VoiceController. The public composable owns the recording flags and a seconds
 * counter. It wires activity-result launchers for the microphone permission and the speech
 * recognizer, then passes plain values and callbacks to a stateless layout composable. That layout
 * always draws the listen buttons, but draws the recording, playback and transcription controls
 * only when a transcript callback exists; while recording it adds a pulsing indicator with a
 * clock. Recording starts only after the permission callback reports a grant, and leaving the
 * composition stops the controller.
 */
package com.caldelia.englishopenjob.presentation.components

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlinx.coroutines.delay

/**
 * Cap shown in the recording clock and used as the denominator of the progress bar; nothing in
 * this file ends a recording when the cap is reached.
 */
private const val MAX_RECORDING_SECONDS = 30

/**
 * Voice practice card. It plays `text` through `voice`, records the learner and, when
 * `onTranscript` is set, sends back the first speech-recognition result in `languageTag`. Every
 * failure goes to `notify` as a Spanish message that points to a written fallback.
 */
@Composable
fun VoicePractice(
    text: String,
    voice: VoiceController,
    notify: (String) -> Unit,
    onTranscript: ((String) -> Unit)? = null,
    languageTag: String = "en-US"
) {
    // True from a successful record start until either a manual stop or the controller's
    // completion callback; it is also the key of the timer effect below.
    var isRecording by remember { mutableStateOf(false) }
    // Set once a recording has finished so the playback button appears, and cleared again when a
    // new recording starts.
    var hasRecording by remember { mutableStateOf(false) }
    // Whole seconds elapsed in the current recording; only the timer effect writes it.
    var recordingSeconds by remember { mutableStateOf(0) }

    // Keyed on Unit so it is set up once; when the card leaves composition it stops the
    // controller, so audio does not outlive the card.
    DisposableEffect(Unit) {
        onDispose { voice.stop() }
    }

    // Restarts whenever isRecording changes and cancels the previous loop. Each restart zeroes the
    // counter, so stopping also resets it to 0. While recording it adds one per elapsed second:
    // after 3.2 s of recording the counter reads 3.
    LaunchedEffect(isRecording) {
        recordingSeconds = 0
        while (isRecording) {
            delay(1000)
            recordingSeconds++
        }
    }

    // Starting a recording always goes through this launcher, because the actual record call lives
    // only in its result callback, after the user grants RECORD_AUDIO.
    val recordPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // The flags change only after record returns; if record throws, the previous state
            // stays and the user gets the written-practice hint instead.
            try {
                // This lambda is the controller's completion hook, and it moves the UI to the same
                // finished state that a manual stop produces.
                voice.record { isRecording = false; hasRecording = true }
                isRecording = true
                hasRecording = false
            } catch (_: Exception) {
                notify("No se pudo iniciar la grabación. Puedes practicar por escrito.")
            }
        } else {
            // A denied permission is not treated as an error; the message steers the user toward
            // listening and writing.
            notify("Puedes escuchar el modelo y responder por escrito.")
        }
    }

    // Only RESULT_OK is read, so a cancelled or failed recognizer passes nothing to onTranscript.
    val transcribeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing intent and a missing results extra both become an empty list through
            // orEmpty.
            val tokens = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).orEmpty()
            // Only the first alternative is used; an empty list skips the callback, and a null
            // onTranscript makes this a no-op.
            tokens.firstOrNull()?.let { spoken -> onTranscript?.invoke(spoken) }
        }
    }

    // The layout receives only values and lambdas, so previews can render it without a controller;
    // canTranscribe is true exactly when a transcript callback was passed.
    VoicePracticeContent(
        isRecording = isRecording,
        hasRecording = hasRecording,
        recordingSeconds = recordingSeconds,
        canTranscribe = onTranscript != null,
        onListen = {
            if (!voice.speak(text)) notify("Instala una voz en inglés en los ajustes de texto a voz del dispositivo. Puedes leer el modelo mientras tanto.")
        },
        onListenSlow = {
            if (!voice.speak(text, true)) notify("La voz no está disponible.")
        },
        onToggleRecording = {
            if (isRecording) {
                // Stops the controller first, then sets the same flags as the completion callback
                // so playback becomes available.
                voice.stopRecording()
                isRecording = false
                hasRecording = true
            } else {
                // The launcher's callback performs the actual start once the permission result
                // arrives.
                recordPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        onPlayback = {
            if (!voice.playback()) notify("No hay grabación disponible.")
        },
        onTranscribe = {
            try {
                // Requests free-form recognition in the caller's language tag. The launch can
                // throw when no activity handles the recognizer intent, and the catch turns that
                // into a hint to type the answer.
                transcribeLauncher.launch(
                    Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
                )
            } catch (_: Exception) {
                notify("No hay servicio de transcripción. Puedes escribir tu respuesta.")
            }
        }
    )
}

/**
 * Stateless layout: every state value and action arrives as a parameter, so one function backs
 * both the live card and the four previews.
 */
@Composable
private fun VoicePracticeContent(
    isRecording: Boolean,
    hasRecording: Boolean,
    recordingSeconds: Int,
    canTranscribe: Boolean,
    onListen: () -> Unit,
    onListenSlow: () -> Unit,
    onToggleRecording: () -> Unit,
    onPlayback: () -> Unit,
    onTranscribe: () -> Unit
) {
    val colors = MaterialTheme.colorScheme

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow),
        border = BorderStroke(1.dp, colors.outlineVariant)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            VoiceSectionLabel("ESCUCHA")

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The two listen buttons split the row equally through weight(1f); the 1× and
                // 0.75× captions are fixed text.
                FilledTonalButton(
                    onClick = onListen,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                    shape = RoundedCornerShape(16.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Column {
                        Text("Escuchar", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                        Text("1×", style = MaterialTheme.typography.labelSmall)
                    }
                }
                // Calls onListenSlow, which asks the controller to speak with its second argument
                // set to true.
                OutlinedButton(
                    onClick = onListenSlow,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                    shape = RoundedCornerShape(16.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Icon(Icons.Default.Speed, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Column {
                        Text("Lento", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                        Text("0.75×", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }

            // Recording controls only appear when a transcript callback is provided.
            if (canTranscribe) {
                HorizontalDivider(color = colors.outlineVariant.copy(alpha = 0.6f))
                VoiceSectionLabel("TU TURNO")

                // The indicator is composed only while recording, so its infinite animation runs
                // only then.
                if (isRecording) {
                    RecordingIndicator(recordingSeconds)
                }

                // One button both starts and stops recording; while recording it switches to the
                // error colour pair so the stop action stands out.
                Button(
                    onClick = onToggleRecording,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp),
                    shape = RoundedCornerShape(18.dp),
                    colors = if (isRecording) {
                        ButtonDefaults.buttonColors(containerColor = colors.error, contentColor = colors.onError)
                    } else {
                        ButtonDefaults.buttonColors()
                    }
                ) {
                    Text(
                        text = if (isRecording) "⏹ Terminar grabación" else "🎙️ Grabar mi voz",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Shown after a finished recording; if the controller has nothing to play, the
                // callback reports that through notify.
                if (hasRecording) {
                    FilledTonalButton(
                        onClick = onPlayback,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp),
                        shape = RoundedCornerShape(16.dp)
                    ) {
                        Text("▶ Reproducir mi grabación", fontWeight = FontWeight.SemiBold)
                    }
                }

                // Visible in this section even before any recording, because transcription
                // launches a separate recognizer intent and does not use the local recording.
                OutlinedButton(
                    onClick = onTranscribe,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text("📝 Transcribir mi voz")
                }

                // Half-alpha tinted note that reminds the learner of the written fallback.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = colors.secondaryContainer.copy(alpha = 0.5f),
                    contentColor = colors.onSecondaryContainer
                ) {
                    Text(
                        text = "Repite el modelo en voz clara. Si no hay reconocimiento disponible, escribe tu respuesta para no perder el intento.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Shows elapsed time against the cap, with a pulsing red dot and a bar that fills toward
 * MAX_RECORDING_SECONDS.
 */
@Composable
private fun RecordingIndicator(seconds: Int) {
    val colors = MaterialTheme.colorScheme
    val transition = rememberInfiniteTransition(label = "recording")
    // Alpha runs from 0.35 to 1 in 700 ms and then back, so one full pulse takes 1.4 s.
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "recordingPulse"
    )

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The alpha is set in graphicsLayer, ahead of the background, so the whole dot fades
            // together.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .graphicsLayer { alpha = pulseAlpha }
                    .background(colors.error, CircleShape)
            )
            Text(
                text = "Grabando…",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                color = colors.error,
                fontWeight = FontWeight.SemiBold
            )
            // With 12 seconds elapsed this reads "0:12 / 0:30".
            Text(
                text = "${formatClock(seconds)} / ${formatClock(MAX_RECORDING_SECONDS)}",
                style = MaterialTheme.typography.labelLarge,
                color = colors.onSurfaceVariant
            )
        }
        // The fraction is clamped: 12 s gives 0.4, and any value at or past 30 s shows a full bar.
        LinearProgressIndicator(
            progress = { (seconds.toFloat() / MAX_RECORDING_SECONDS).coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(CircleShape),
            color = colors.error,
            trackColor = colors.errorContainer
        )
    }
}

/**
 * Small bold caption in the secondary colour with widened letter spacing; it heads each section of
 * the card.
 */
@Composable
private fun VoiceSectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.secondary,
        letterSpacing = 1.2.sp
    )
}

/**
 * Splits the total into minutes and zero-padded seconds, so 75 gives "1:15" and 30 gives "0:30".
 */
private fun formatClock(totalSeconds: Int): String {
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}

/**
 * Idle state, with the recording controls visible and nothing recorded yet.
 */
@Preview(showBackground = true)
@Composable
private fun VoicePracticeIdlePreview() {
    EnglishOpenJobTheme {
        VoicePracticeContent(
            isRecording = false,
            hasRecording = false,
            recordingSeconds = 0,
            canTranscribe = true,
            onListen = {},
            onListenSlow = {},
            onToggleRecording = {},
            onPlayback = {},
            onTranscribe = {}
        )
    }
}

/**
 * 42 seconds is over the cap, so this preview shows "0:42 / 0:30" with the bar clamped full.
 */
@Preview(showBackground = true)
@Composable
private fun VoicePracticeRecordingPreview() {
    EnglishOpenJobTheme {
        VoicePracticeContent(
            isRecording = true,
            hasRecording = false,
            recordingSeconds = 42,
            canTranscribe = true,
            onListen = {},
            onListenSlow = {},
            onToggleRecording = {},
            onPlayback = {},
            onTranscribe = {}
        )
    }
}

/**
 * Finished state: the playback button appears and the indicator is hidden.
 */
@Preview(showBackground = true)
@Composable
private fun VoicePracticeRecordedPreview() {
    EnglishOpenJobTheme {
        VoicePracticeContent(
            isRecording = false,
            hasRecording = true,
            recordingSeconds = 0,
            canTranscribe = true,
            onListen = {},
            onListenSlow = {},
            onToggleRecording = {},
            onPlayback = {},
            onTranscribe = {}
        )
    }
}

/**
 * Without a transcript callback, only the section label and the two listen buttons render.
 */
@Preview(showBackground = true)
@Composable
private fun VoicePracticeListenOnlyPreview() {
    EnglishOpenJobTheme {
        VoicePracticeContent(
            isRecording = false,
            hasRecording = false,
            recordingSeconds = 0,
            canTranscribe = false,
            onListen = {},
            onListenSlow = {},
            onToggleRecording = {},
            onPlayback = {},
            onTranscribe = {}
        )
    }
}
