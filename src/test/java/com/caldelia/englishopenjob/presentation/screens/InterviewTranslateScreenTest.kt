package com.caldelia.englishopenjob.presentation.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.caldelia.englishopenjob.data.AndroidVoiceController
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The interpreter with no translation model (offline): its own phrase bank still translates both ways. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterviewTranslateScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun translatesTheRecruitersQuestionIntoSpanishAndTheReplyIntoEnglish() {
        val voice = AndroidVoiceController(compose.activity)
        compose.setContent { InterviewTranslateScreen(voice = voice, notify = {}) }
        compose.onNodeWithText("Pregunta del reclutador").performTextInput("Tell me about yourself?")
        compose.onNodeWithText("Cuéntame sobre ti").assertExists()
        compose.onNodeWithText("Tu respuesta").performScrollTo().performTextInput("¡Gracias por la oportunidad!")
        compose.onNodeWithText("Thank you for the opportunity", ignoreCase = true).performScrollTo().assertExists()
    }

    @Test
    fun withoutTheModelOtherTextAndThePreparationFailAsOffline() {
        val voice = AndroidVoiceController(compose.activity)
        compose.setContent { InterviewTranslateScreen(voice = voice, notify = {}) }
        compose.onNodeWithText("Pregunta del reclutador").performTextInput("Describe the weather on Mars")
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("No pude traducir la frase. El texto original sigue arriba.").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Preparar traductor sin conexión").performScrollTo().performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("No se pudo preparar ahora. Inténtalo de nuevo.").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
