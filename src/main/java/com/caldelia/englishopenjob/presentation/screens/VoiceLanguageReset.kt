package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import com.caldelia.englishopenjob.domain.repository.VoiceController

/**
 * Used as a DisposableEffect result, so dispose runs when the effect leaves composition or its
 * keys change.
 */
class VoiceLanguageReset(
    private val voice: VoiceController,
    private val speechTag: String,
) : DisposableEffectResult {
    override fun dispose() {
        // Stop playback and restore the speech language on exit
        voice.stop()
        voice.language(speechTag)
    }
}
