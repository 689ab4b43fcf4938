package com.caldelia.englishopenjob.data

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import com.google.mlkit.common.MlKitException
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The engine without a camera: ML Kit started with the registrars that the manifest declares, frames from a blank bitmap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraTranslationEngineTest {
    @Test
    fun eachNonLatinScriptReadsThroughItsPlayServicesRecogniser() {
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
        val engine = CameraTranslationEngine()
        val image = InputImage.fromBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 0)
        for (script in OcrScript.entries - OcrScript.LATIN) {
            // ML Kit answers on the main looper, so the frame runs elsewhere while the looper turns.
            val frame = GlobalScope.async(Dispatchers.IO) { runCatching { engine.processFrame(image, 64, 64, script, "es") } }
            while (!frame.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            // The script's recogniser asks for the Play services OCR module, which this machine lacks.
            assertTrue(script.name, runBlocking { frame.await() }.exceptionOrNull() is MlKitException)
        }
        engine.close()
    }
}
