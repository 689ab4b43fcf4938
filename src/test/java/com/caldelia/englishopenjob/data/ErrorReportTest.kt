package com.caldelia.englishopenjob.data

import android.app.Application
import java.time.Instant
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
    private val app = AppData()
    private val errors = ClientErrorReporter("https://api.appmaker.example/errores", app.account::diagnosticIdentity,
        app.account::diagnosticAccess, production = false, release = "1.0.4")

    @Test fun aSuggestionIsDeliveredAndARefusedOneReportsFalse() = runBlocking {
        assertTrue(errors.suggest(UUID.randomUUID().toString(), Instant.now().toString(), "Más preguntas de entrevista"))
        assertFalse(errors.suggest(UUID.randomUUID().toString(), "ayer", "Más preguntas de entrevista"))
    }

    @Test fun aTechnicalReportLeavesTheExceptionMessageOut() {
        val event = ClientErrorReporter.technicalEvent(IllegalStateException("ana@example.com"), false, "1.0.4")
        assertFalse(event.toString().contains("ana@example.com"))
        assertTrue(event.toString().contains("IllegalStateException"))
    }
}
