/*
 * Function object that stops the given VoiceController when invoked.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.repository.VoiceController

internal class StopVoiceRef(private val voice: VoiceController) : () -> Unit { override fun invoke() = voice.stop() }
