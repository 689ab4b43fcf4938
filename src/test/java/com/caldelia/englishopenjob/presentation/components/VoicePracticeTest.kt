/*
 * Checks that VoicePractice's transcription button starts the platform speech recognizer in the
 * lesson's language. The composable is set on a Robolectric ComponentActivity, so the started
 * intent can be read back from the activity's shadow, and a VoiceController that does nothing
 * keeps speech and recording out of the check.
 */
package com.caldelia.englishopenjob.presentation.components

import android.app.Application
import android.speech.RecognizerIntent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.caldelia.englishopenjob.domain.repository.VoiceController
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoicePracticeTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * speak reports success and playback reports that nothing is playing; every other call does
     * nothing.
     */
    private object SilentVoice : VoiceController {
        override fun speak(text: String, slow: Boolean) = true
        override fun stop() = Unit
        override fun playback() = false
        override fun record(onLimit: () -> Unit) = Unit
        override fun stopRecording() = Unit
        override fun release() = Unit
    }

    @Test
    fun transcriptionListensInTheLessonLanguage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { VoicePractice("Bonjour", SilentVoice, {}, {}, languageTag = "fr-FR") }
        compose.onNodeWithText("📝 Transcribir mi voz").performClick()
        // Reads the intent passed to startActivityForResult, so the recognizer is started for a
        // result and not with a plain start.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.action)
        // The value comes from the languageTag parameter: "fr-FR" differs from the runner's
        // default locale, so it cannot have come from the device.
        assertEquals("fr-FR", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
    }
}
