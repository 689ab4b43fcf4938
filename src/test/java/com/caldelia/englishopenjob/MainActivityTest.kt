package com.caldelia.englishopenjob

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.data.LocalBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's jobs from its start, MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val backend = LocalBackend()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun start(link: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(
            Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
                .apply { link?.let { action = Intent.ACTION_VIEW; data = Uri.parse(it) } }
        )

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startsWithTheIntroThenLogin() {
        compose.mainClock.autoAdvance = false
        start()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("POWERED BY").assertExists()
        compose.mainClock.autoAdvance = true
        waitFor("Iniciar sesión")
        compose.onNodeWithText("Entrar como invitado").assertExists()
    }
}
