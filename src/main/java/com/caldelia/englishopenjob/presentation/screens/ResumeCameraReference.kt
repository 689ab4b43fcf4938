package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState

import com.caldelia.englishopenjob.data.LiveFrame

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callable that resumes the camera using the same frozen flag and captured-frame state.
 */
private class ResumeCameraReference(
    private val frozen: AtomicBoolean,
    private val captured: MutableState<LiveFrame?>,
) : () -> Unit {
    override fun invoke() = resumeCameraContent(frozen, captured)
}
