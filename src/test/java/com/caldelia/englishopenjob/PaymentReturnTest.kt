package com.caldelia.englishopenjob

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.data.AppData
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.presentation.AccountViewModel
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The payment return deep link through MainActivity, for a signed-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp") // the profile form does not scroll: on the default 470dp its button gets no room
class PaymentReturnTest {
    @get:Rule(order = 0) val backend = LocalBackend()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /** Runs the main looper, where the view models resume after each request, until the condition holds. */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun paymentReturnIsVerifiedAndStaysUnpaid() {
        val app = AppData()
        val session = runBlocking {
            backend.signUp(app, "ana@example.com")
            app.account.checkout(UUID.randomUUID().toString()).providerSessionId
        }
        val link = Uri.parse("englishopenjob://billing?payment=success&session_id=$session")
        val scenario = ActivityScenario.launch<MainActivity>(
            Intent(Intent.ACTION_VIEW, link, ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        )
        lateinit var account: AccountViewModel
        scenario.onActivity {
            account = ViewModelProvider(it, (it.application as EnglishOpenJobApplication).container.accountViewModelFactory)[AccountViewModel::class.java]
        }
        val unconfirmed = "El proveedor aún no confirma este pago. Actualiza el estado en tu cuenta."
        until { account.state.value.message == unconfirmed }
        assertEquals("FREE", account.state.value.billing!!.plan)
        // Once the new account has its profile, the root takes the return to the account screen, which shows it.
        until { shown("Crear mi recorrido →") }
        compose.onNodeWithText("Crear mi recorrido →").performClick()
        compose.onNodeWithText("Empezar sin liga").performClick()
        until { shown(unconfirmed) }
        assertFalse(account.state.value.paymentReturned)
        compose.onNodeWithText("FREE · INACTIVE").assertExists()
    }
}
