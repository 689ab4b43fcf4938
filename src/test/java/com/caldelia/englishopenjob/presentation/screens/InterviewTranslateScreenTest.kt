/*
 * Exercises InterviewTranslateScreen without a downloaded translation model, and the CV import
 * path through InterviewResumeStore. Known interview phrases are translated from the screen's own
 * bank in both directions, while other text and the offline preparation each show a failure
 * message later, which the test waits for with waitUntil. The CV test registers content URIs with
 * Robolectric's content resolver, checks the questions CvInterview builds from the PDF's text, and
 * checks that importCv sets an error for a non-PDF file.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.app.Application
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.runtime.mutableStateOf
import com.caldelia.englishopenjob.data.AndroidVoiceController
import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.domain.usecase.CvInterview
import com.caldelia.englishopenjob.domain.usecase.InterviewResume
import com.caldelia.stubs.keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        // Asserted without any wait: the bank's translation is on screen right after the input.
        compose.onNodeWithText("Cuéntame sobre ti").assertExists()
        compose.onNodeWithText("Tu respuesta").performScrollTo().performTextInput("¡Gracias por la oportunidad!")
        // Requires a full match of the node text, ignoring only case.
        compose.onNodeWithText("Thank you for the opportunity", ignoreCase = true).performScrollTo().assertExists()
    }

    @Test
    fun withoutTheModelOtherTextAndThePreparationFailAsOffline() {
        val voice = AndroidVoiceController(compose.activity)
        compose.setContent { InterviewTranslateScreen(voice = voice, notify = {}) }
        compose.onNodeWithText("Pregunta del reclutador").performTextInput("Describe the weather on Mars")
        // A phrase outside the bank fails later, so this polls for up to 5_000 ms for the message.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("No pude traducir la frase. El texto original sigue arriba.").fetchSemanticsNodes().isNotEmpty()
        }
        // Preparing the offline model also fails here and shows its own message.
        compose.onNodeWithText("Preparar traductor sin conexión").performScrollTo().performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("No se pudo preparar ahora. Inténtalo de nuevo.").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aPickedPdfCvBecomesTheInterviewsQuestionsAndAnotherFileIsRefused() {
        // Must run before InterviewResumeStore is constructed below.
        AndroidKeyStoreStandIn.install()
        val app = compose.activity.application
        // One page in Helvetica, without a cross-reference table: the parser finds its objects.
        val pdf = """
            %PDF-1.4
            1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj
            2 0 obj <</Type/Pages/Kids[3 0 R]/Count 1>> endobj
            3 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R
              /Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>> endobj
            4 0 obj <<>> stream
            BT /F1 12 Tf 72 700 Td 16 TL (Ana Lopez) Tj T* (Customer Support Specialist) Tj T* (Skills: Excel, SQL) Tj ET
            endstream endobj
            trailer <</Root 1 0 R>>
            %%EOF
        """.trimIndent()
        val cvUri = Uri.parse("content://downloads/cv.pdf")
        val notesUri = Uri.parse("content://downloads/notes.txt")
        // The shadow resolver serves these bytes for each URI. The notes URI holds plain text, not
        // a PDF.
        shadowOf(app.contentResolver).registerInputStream(cvUri, pdf.byteInputStream())
        shadowOf(app.contentResolver).registerInputStream(notesUri, "Customer Support Specialist".byteInputStream())
        val store = InterviewResumeStore(app, null)

        // importPdf returns a pair, and its second part is what itemsFromCv turns into items. The
        // job title line and the Excel skill each produce one of the questions checked below.
        val questions = CvInterview.itemsFromCv(runBlocking { store.importPdf(cvUri) }.second).map { it.question }
        // Passing the list as the message prints every question if an expected one is missing.
        assertTrue(questions.toString(), "Tell me about your experience as a Customer Support Specialist." in questions)
        assertTrue(questions.toString(), "How would you use your Excel skills in this job?" in questions)

        val error = mutableStateOf<String?>(null)
        // Only the error holder is checked afterwards; a plain-text file yields the unreadable-PDF
        // message.
        runBlocking { importCv(store, notesUri, mutableStateOf(true), error, mutableStateOf<InterviewResume?>(null), mutableStateOf(false)) }
        assertEquals("No pude leer este PDF. Prueba con un archivo que tenga texto legible.", error.value)
    }
}
