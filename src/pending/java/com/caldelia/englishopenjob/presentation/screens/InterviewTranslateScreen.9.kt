package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.repository.VoiceController

@Composable
private fun interpreterCardTitle(ui: TranslationUi) {
    Text(
        text = ui.text,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Speaks the same text the card title shows.
 */
private fun interpreterCardSpeakClick(onSpeak: (String) -> Unit, ui: TranslationUi) {
    onSpeak(ui.text)
}

@Composable
private fun interpreterCardSpeakIcon(language: String) {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
        contentDescription = "Escuchar en $language",
    )
}

/**
 * Copies the same text the card title shows.
 */
private fun interpreterCardCopyClick(onCopy: (String) -> Unit, ui: TranslationUi) {
    onCopy(ui.text)
}

@Composable
private fun interpreterCardCopyIcon(language: String) {
    Icon(
        imageVector = Icons.Rounded.ContentCopy,
        contentDescription = "Copiar en $language",
    )
}

@Composable
private fun RowScope.interpreterCardButtonLabel(label: String) {
    Text(text = label)
}

// Announces changes of the translated text politely to accessibility services.
private fun Modifier.interpreterCardLiveRegion(): Modifier =
    semantics { liveRegion = LiveRegionMode.Polite }

// Releases the voice controller and the translation engine when the screen leaves composition.
private fun DisposableEffectScope.interviewTranslateDisposal(
    controller: VoiceController,
    engine: InterviewTranslationEngine,
): DisposableEffectResult = onDispose {
    // The voice controller is stopped before the engine is closed, and both calls run each time
    // this effect is disposed.
    controller.stop()
    engine.close()
}
