/*
 * Releases the voice controller and the translation engine when a Compose effect is disposed,
 * stopping voice output before closing the engine.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.DisposableEffectResult

import com.caldelia.englishopenjob.data.InterviewTranslationEngine
import com.caldelia.englishopenjob.domain.repository.VoiceController

private class InterviewTranslateDisposable(
    private val voice: VoiceController,
    private val engine: InterviewTranslationEngine,
) : DisposableEffectResult {
    override fun dispose() {
        voice.stop()
        engine.close()
    }
}
