/*
 * Drives AccountViewModel through checkout, the billing portal and a payment return for a user
 * signed up through the LocalBackend rule. Each call returns before its result reaches state, so
 * every step is followed by idleUntil on the state, and only then are checkoutUrl, the billing
 * operations or the message read.
 */
package com.caldelia.englishopenjob.presentation

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The web checkout of a signed-in user through AccountViewModel, against the backend stand-in, which never confirms a payment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebCheckoutTest {
    @get:Rule val backend = LocalBackend()

    @Test
    fun checkoutPortalAndReturnStayUnpaid() {
        val container = AppContainer(ApplicationProvider.getApplicationContext())
        runBlocking { backend.signUp(container, "ana@example.com") }
        val vm = container.accountViewModelFactory.create(AccountViewModel::class.java)
        // Waits for plans and the end of loading, so that checkout starts from a loaded account
        // and not during the first fetch.
        idleUntil { vm.state.value.plans != null && !vm.state.value.loading }

        vm.checkout()
        idleUntil { vm.state.value.checkoutUrl != null && !vm.state.value.loading }
        // single() also asserts that the first checkout opened exactly one billing operation, and
        // that operation's providerSessionId forms the expected checkout URL path.
        val operation = vm.state.value.billing!!.operations.single()
        assertEquals("${backend.server.origin}/pagos/checkout/${operation.providerSessionId}", vm.state.value.checkoutUrl)
        // A second checkout reuses the key the server returned, so no second operation is opened.
        vm.checkout()
        idleUntil { !vm.state.value.loading }
        assertEquals(listOf(operation.id), vm.state.value.billing!!.operations.map { it.id })

        vm.portal()
        idleUntil { vm.state.value.checkoutUrl == "${backend.server.origin}/pagos/portal" && !vm.state.value.loading }

        // A "success" return does not upgrade the plan by itself: afterwards the plan is still
        // FREE, the operation is still PENDING, and the model only shows the not-yet-confirmed
        // message.
        vm.paymentReturn("success", operation.providerSessionId)
        idleUntil { vm.state.value.message == "El proveedor aún no confirma este pago. Actualiza el estado en tu cuenta." }
        assertEquals("FREE", vm.state.value.billing!!.plan)
        assertEquals("PENDING", vm.state.value.billing!!.operations.single().status)
    }
}
