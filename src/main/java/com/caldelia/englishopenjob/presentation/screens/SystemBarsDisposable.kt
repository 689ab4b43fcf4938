package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

private class SystemBarsDisposable(
    private val controller: WindowInsetsControllerCompat?,
) : DisposableEffectResult {
    /**
     * Brings the system bars back on leaving. Does nothing without an insets controller.
     */
    override fun dispose() {
        controller?.show(WindowInsetsCompat.Type.systemBars())
    }
}
