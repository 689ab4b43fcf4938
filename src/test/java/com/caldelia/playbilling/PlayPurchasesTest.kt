/*
 * Tests PlayPurchases and PlayBillingPanel on Robolectric, where no Play Store exists, with the
 * request lambda playing the backend. The lambda records every call as "path body", answers
 * play/context with a catalog for this package, and answers any other path with verifyAnswer. A
 * purchase is injected by finding the listener inside the real BillingClient through reflection
 * and calling it. Each test then reads the state's message, whether a verify request was sent, and
 * purchaseAllowed.
 */
package com.caldelia.playbilling

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.caldelia.englishopenjob.data.idleUntil
import java.lang.reflect.Modifier
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayPurchasesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Runs on the main dispatcher, and is cancelled after each test so no coroutine outlives it.
     */
    private val scope = MainScope()
    private val requests = mutableListOf<String>()
    /**
     * Stays an empty object unless a test sets the entitled answer before signing in.
     */
    private var verifyAnswer = "{}"
    /**
     * The packageName comes from the running app, so the catalog parse accepts this context.
     */
    private val context = """{"packageName":"${app.packageName}","enabled":true,"purchaseAllowed":true,
        "subscriptionPurchaseAllowed":true,"accountId":"acc-1","products":[{"productId":"premium",
        "purchaseType":"SUBSCRIPTION","basePlanId":"monthly","offerId":"","purchasable":true}]}"""

    private val request: suspend (String, String?) -> String = { path, body ->
        requests += "$path $body"
        if (path == "play/context") context else verifyAnswer
    }

    @After
    fun close() = scope.cancel()

    @Test
    fun panelShowsItsMessageWhenThereIsNoPlayStore() {
        // The empty compose rule owns no activity, so the panel is set on one built by
        // Robolectric.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { PlayBillingPanel("acc-1", request) {} }
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("No se pudo conectar con Google Play. Revisa la conexión y restaura tus compras.")
                .fetchSemanticsNodes().isNotEmpty()
        }
        // The panel's first request asks for play/context with no body, which the template records
        // as "null".
        assertEquals("play/context null", requests.first())
    }

    @Test
    fun purchaseOfAnotherAccountIsSkipped() {
        val purchases = signedIn()
        deliver(purchases, purchase(state = 1, account = "acc-2"))
        // The purchase belongs to acc-2 while the signed-in account is acc-1, so no verify request
        // may be sent.
        assertFalse(requests.any { it.contains("verify") })
        assertEquals("La compra encontrada pertenece a otra cuenta. Inicia sesión con la cuenta original.", purchases.state.value.message)
    }

    @Test
    fun pendingPurchaseIsNotGranted() {
        val purchases = signedIn()
        deliver(purchases, purchase(state = 4, account = "acc-1"))
        assertFalse(requests.any { it.contains("verify") })
        assertEquals("El pago está pendiente en Google Play. Premium se activará cuando se confirme.", purchases.state.value.message)
    }

    @Test
    fun entitledPurchaseIsVerifiedAndEndsFurtherPurchases() {
        // Paid only here: the test plays the Play Store and the backend that answer paid.
        verifyAnswer = """{"entitled":true}"""
        val purchases = signedIn()
        deliver(purchases, purchase(state = 1, account = "acc-1"))
        // The verify request carries only the purchase token from the delivered purchase.
        assertEquals("""play/verify {"purchaseToken":"token-1"}""", requests.last())
        assertEquals("Compra comprobada. Se actualizaron tus beneficios.", purchases.state.value.message)
        // Once the backend confirms the entitlement, the state no longer allows purchases.
        assertFalse(purchases.state.value.purchaseAllowed)
    }

    private fun signedIn(): PlayPurchases {
        // The account supplier always returns acc-1, and accountChanged starts the restore that
        // signedIn waits for.
        val purchases = PlayPurchases(app, scope, { "acc-1" }, request) {}
        purchases.accountChanged()
        // Without a Play Store the restore stops at the purchase query, after the catalog is loaded.
        waitFor { !purchases.state.value.loading && purchases.state.value.message.isNotEmpty() }
        return purchases
    }

    private fun deliver(purchases: PlayPurchases, purchase: Purchase) {
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Reads PlayPurchases' private client field by reflection and searches it up to three
        // levels deep for the library's listener. The listener is then called with an OK result,
        // as the billing library would after a purchase.
        listenerIn(PlayPurchases::class.java.getDeclaredField("client").apply { isAccessible = true }.get(purchases), 3)!!
            .onPurchasesUpdated(ok, listOf(purchase))
        // Waiting for loading to end covers the verify round trip when one is made.
        waitFor { !purchases.state.value.loading }
    }

    /**
     * The billing library reads the product, token, state and account id from this JSON; the
     * signature is a fixed string.
     */
    private fun purchase(state: Int, account: String) = Purchase(
        """{"productId":"premium","purchaseToken":"token-1","purchaseState":$state,"obfuscatedAccountId":"$account"}""",
        "signature",
    )

    // The listener PlayPurchases hands to the billing library, found inside the real BillingClient.
    private fun listenerIn(value: Any?, depth: Int): PurchasesUpdatedListener? {
        if (value is PurchasesUpdatedListener) return value
        // The walk stops at null, at depth 0, and at any object whose class lies outside the
        // billing library's package, so it never enters Android or JDK objects.
        if (value == null || depth == 0 || !value.javaClass.name.startsWith("com.android.billingclient")) return null
        // Only instance fields of object type are followed, and the first listener found on any
        // branch wins.
        return value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
            .firstNotNullOfOrNull { listenerIn(it.apply { isAccessible = true }.get(value), depth - 1) }
    }

    /**
     * Uses the same 10_000 limit as the other tests' waits.
     */
    private fun waitFor(condition: () -> Boolean) = idleUntil(10_000, condition)
}
