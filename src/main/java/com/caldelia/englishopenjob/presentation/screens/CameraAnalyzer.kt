package com.caldelia.englishopenjob.presentation.screens

import android.os.SystemClock
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.caldelia.englishopenjob.data.CameraTranslationEngine
import com.caldelia.englishopenjob.data.LiveFrame
import com.caldelia.englishopenjob.data.OcrScript
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Throttled frame analyzer: handles at most one frame at a time and runs
// until `stopped` is set and the active frame has finished.
internal class CameraAnalyzer(
    private val engine: CameraTranslationEngine,
    private val scriptProvider: () -> OcrScript,
    private val targetProvider: () -> String,
    private val sourceProvider: () -> String?,
    private val frozen: AtomicBoolean,
    private val launch: (suspend () -> Unit) -> Unit,
    private val onFrame: (LiveFrame) -> Unit,
    val onDownload: (Boolean) -> Unit,
    private val onError: (String) -> Unit,
) : ImageAnalysis.Analyzer {

    private val busy = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)
    /**
     * Updated only for frames that claimed busy, so dropped frames do not move the throttle
     * window.
     */
    private var lastRun = 0L

    fun stop() {
        // Ask the worker to finish, but do not close the engine while a frame
        // is still being processed. The worker closes it after releasing its
        // image.
        stopped.set(true)
        if (!busy.get()) closeEngine()
    }

    private fun closeEngine() {
        // Both stop() and the worker's finally block can reach here; the flag makes the engine
        // close exactly once.
        if (closed.compareAndSet(false, true)) {
            engine.close()
        }
    }

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(proxy: ImageProxy) {
        val now = SystemClock.elapsedRealtime()
        val mediaImage = proxy.image
        if (stopped.get() || frozen.get() || mediaImage == null ||
            now - lastRun < 700L || !busy.compareAndSet(false, true)) {
            proxy.close(); return
        }

        // stop() may run after the check above but still see busy claimed and skip closing, so
        // this path must close the engine itself.
        if (stopped.get()) {
            proxy.close()
            busy.set(false)
            closeEngine()
            return
        }

        lastRun = now
        val rotation = proxy.imageInfo.rotationDegrees
        // A 90 or 270 degree rotation swaps the sides, e.g. a 640x480 buffer becomes 480x640
        // upright.
        val upright = rotation % 180 == 0
        val uprightWidth = if (upright) proxy.width else proxy.height
        val uprightHeight = if (upright) proxy.height else proxy.width
        val input = try {
            InputImage.fromMediaImage(mediaImage, rotation)
        } catch (_: Exception) {
            proxy.close(); busy.set(false)
            if (stopped.get()) closeEngine()
            return
        }

        // Keep the complete OCR/language request identity. If the OCR script,
        // target or source language changes while this frame is in flight, its
        // result must not reach the live overlay.
        val requestedScript = scriptProvider()
        val requestTarget = targetProvider()
        val requestSource = sourceProvider()
        // The image stays open until the frame is done; if a stop was requested
        // meanwhile, the engine is closed after the image is released.
        launch {
            try {
                val result = withContext(Dispatchers.Default) {
                    engine.processFrame(
                        input, uprightWidth, uprightHeight, requestedScript,
                        requestTarget, requestSource,
                    ) { needed ->
                        launch {
                            // Download status is delivered on the main thread and dropped once its
                            // request is no longer current.
                            withContext(Dispatchers.Main.immediate) {
                                if (analyzeCurrent(requestedScript, requestTarget, requestSource)) onDownload(needed)
                            }
                        }
                    }
                }
                if (analyzeCurrent(requestedScript, requestTarget, requestSource)) onFrame(result)
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown instead of being reported as an error; the finally
                // block still releases the frame.
                throw cancelled
            } catch (_: Exception) {
                if (analyzeCurrent(requestedScript, requestTarget, requestSource)) {
                    onError("No pude traducir. Revisa el idioma y conéctate si falta descargar el modelo.")
                }
            } finally {
                proxy.close()
                busy.set(false)
                if (stopped.get()) closeEngine()            }
        }
    }

    private fun analyzeCurrent(script: OcrScript, target: String, source: String?) =
        !stopped.get() && !frozen.get() && script == scriptProvider() &&
            target == targetProvider() && source == sourceProvider()
}
