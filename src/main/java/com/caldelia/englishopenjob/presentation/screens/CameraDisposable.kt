package com.caldelia.englishopenjob.presentation.screens

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

private class CameraDisposable(
    private val disposed: AtomicBoolean,
    private val analyzer: CameraAnalyzer,
    private val executor: ExecutorService,
    private val providerState: MutableState<ProcessCameraProvider?>,
) : DisposableEffectResult {
    /**
     * Marks disposed before releasing anything. Unbinding is skipped when no provider was
     * obtained. shutdown still runs queued tasks.
     */
    override fun dispose() {
        disposed.set(true)
        providerState.value?.unbindAll()
        analyzer.stop()
        executor.shutdown()
    }
}
