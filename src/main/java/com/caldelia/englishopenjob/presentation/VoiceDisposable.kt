/*
 * Compose effect result that stops the given voice controller when the effect is disposed.
 */
package com.caldelia.englishopenjob.presentation

import androidx.compose.runtime.DisposableEffectResult
import com.caldelia.englishopenjob.domain.repository.VoiceController

private class VoiceDisposable(
    private val voice: VoiceController
) : DisposableEffectResult {
    override fun dispose() { voice.stop() }
}
