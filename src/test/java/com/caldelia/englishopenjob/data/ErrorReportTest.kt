package com.caldelia.englishopenjob.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorReportTest {
    @get:Rule val backend = LocalBackend()
    private val container by lazy { AppContainer(ApplicationProvider.getApplicationContext()) }

    @Test fun aRefusedSuggestionReportsFalse() = runBlocking {
        // The first argument is a fresh random UUID; the refusal must come back as false, not as
        // an exception.
        assertFalse(container.submitSuggestion(UUID.randomUUID().toString(), "ayer", "Más preguntas de entrevista"))
    }

    @Test fun aTechnicalReportLeavesTheExceptionMessageOut() {
        // The message is an e-mail address, and the event must keep the exception's class name but
        // drop the message text.
        val event = ClientErrorReporter.technicalEvent(IllegalStateException("ana@example.com"), false, "1.0.4")
        assertFalse(event.toString().contains("ana@example.com"))
        assertTrue(event.toString().contains("IllegalStateException"))
    }
}
