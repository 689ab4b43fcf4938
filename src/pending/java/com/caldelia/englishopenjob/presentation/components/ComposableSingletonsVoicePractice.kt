/*
 * Holds fixed Compose content for the voice practice screen: four Spanish button labels, an info
 * row, and four preview layouts that each call VoicePracticeContent. Each piece is stored once in
 * a private field and handed out by a getter that returns the same lambda instance each time.
 * Labels typed with a RowScope receiver can only be invoked inside a Row-scoped slot. The other
 * lambdas need no receiver.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$VoicePracticeKt` {
  /**
   * maxLines = 1 keeps the label on a single line, so a narrow slot cuts the text instead of
   * wrapping it.
   */
  private var listenModelLabel: @Composable RowScope.() -> Unit = {
      Text("🔊 Escuchar modelo", fontWeight = FontWeight.SemiBold, maxLines = 1)
  }

  private var slowerLabel: @Composable RowScope.() -> Unit = {
      Text("🐢 Más despacio", maxLines = 1)
  }

  /**
   * Unlike the first two labels, this one and the transcribe label set no maxLines, so they can
   * wrap.
   */
  private var playRecordingLabel: @Composable RowScope.() -> Unit = {
      Text("▶ Escuchar mi grabación", fontWeight = FontWeight.SemiBold)
  }

  private var transcribeLabel: @Composable RowScope.() -> Unit = {
      Text("📝 Transcribir mi voz")
  }

  /**
   * Alignment.Top pins the icon to the first line of the note when the longer text wraps onto
   * several lines.
   */
  private var infoRow: @Composable () -> Unit = {
      Row(
          modifier = Modifier.padding(12.dp),
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalAlignment = Alignment.Top
      ) {
          Text(
              "ℹ️",
              style = MaterialTheme.typography.bodyMedium)
          Text(
              "Hasta 30 segundos. La transcripción puede usar servicios en línea del dispositivo. No califica tu acento.",
              style = MaterialTheme.typography.bodySmall
          )
      }
  }

  private var previewIdle: @Composable () -> Unit = {
      Box(
          modifier = Modifier.padding(16.dp),
          contentAlignment = Alignment.TopStart
      ) {
          // All four previews pass five empty callbacks and differ only in the first four
          // arguments. This one uses false, false, 0 and true.
          VoicePracticeContent(false, false, 0, true, {}, {}, {}, {}, {})
      }
  }

  private var previewRecording: @Composable () -> Unit = {
      Box(
          modifier = Modifier.padding(16.dp),
          contentAlignment = Alignment.TopStart
      ) {
          // Differs from the idle preview only in the first argument (true) and the third (12).
          VoicePracticeContent(true, false, 12, true, {}, {}, {}, {}, {})
      }
  }

  private var previewPermissionGranted: @Composable () -> Unit = {
      Box(
          modifier = Modifier.padding(16.dp),
          contentAlignment = Alignment.TopStart
      ) {
          // Differs from the idle preview only in the second argument, which is true here.
          VoicePracticeContent(false, true, 0, true, {}, {}, {}, {}, {})
      }
  }

  private var previewSpeechUnavailable: @Composable () -> Unit = {
      Box(
          modifier = Modifier.padding(16.dp),
          contentAlignment = Alignment.TopStart
      ) {
          // Differs from the idle preview only in the fourth argument, which is false here.
          VoicePracticeContent(false, false, 0, false, {}, {}, {}, {}, {})
      }
  }

  /**
   * Each getter returns its field unchanged.
   */
  fun `getLambda$_1402074959$app`(): @Composable RowScope.() -> Unit = slowerLabel

  fun `getLambda$_156416472$app`(): @Composable RowScope.() -> Unit = playRecordingLabel

  fun `getLambda$_1812991688$app`(): @Composable () -> Unit = previewRecording

  fun `getLambda$_2121402598$app`(): @Composable RowScope.() -> Unit = transcribeLabel

  fun `getLambda$_510590255$app`(): @Composable () -> Unit = infoRow

  fun `getLambda$1284022952$app`(): @Composable () -> Unit = previewSpeechUnavailable

  fun `getLambda$2041044689$app`(): @Composable RowScope.() -> Unit = listenModelLabel

  fun `getLambda$2055806533$app`(): @Composable () -> Unit = previewPermissionGranted

  fun `getLambda$346124777$app`(): @Composable () -> Unit = previewIdle
}
