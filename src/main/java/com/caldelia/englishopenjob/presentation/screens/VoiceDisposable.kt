/*
 * DisposableEffect result that stops the given VoiceController when the effect is disposed.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.DisposableEffectResult

import com.caldelia.englishopenjob.domain.repository.VoiceController

internal class VoiceDisposable(private val voice: VoiceController) : DisposableEffectResult {
    override fun dispose() = voice.stop()
}
