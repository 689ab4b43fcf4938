package com.caldelia.englishopenjob.data

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.model.AccountFailure
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountSessionTest {
    @get:Rule val backend = LocalBackend()
    private val app by lazy { AppContainer(ApplicationProvider.getApplicationContext()) }
    private val store by lazy { EncryptedSessionStore(ApplicationProvider.getApplicationContext()) }

    @Test fun anExpiringTokenIsRefreshedBeforeTheCall() = runBlocking {
        val user = backend.signUp(app, "luis@example.com")
        val refresh = store.readRefresh()
        // An exp of 1 is one second after the epoch, so the token is long expired and current()
        // must refresh before it calls; the new refresh token shows that the refresh happened.
        store.save(withClaims(store.read()!!, """{"sub":"${user.id}","exp":1}"""), refresh)
        assertEquals(user.id, app.account.current()?.id)
        assertNotEquals(refresh, store.readRefresh())
    }

    @Test fun aRejectedTokenIsRefreshedOnceAndARefusedRefreshEndsTheSession() = runBlocking {
        val user = backend.signUp(app, "eva@example.com")
        // A far-future exp gives the client no reason to refresh, so only the server's signature
        // check can reject this token, and the stored token changing shows it was refreshed once.
        val forged = withClaims(store.read()!!, """{"sub":"${user.id}","exp":4102444800}""")
        store.save(forged, store.readRefresh())
        assertEquals(user.id, app.account.current()?.id)
        assertNotEquals(forged, store.read())

        // The backend refuses this refresh token; yield lets the async collector start waiting on
        // invalidations before current() ends the session.
        store.save(forged, "revoked")
        val ended = async { app.account.invalidations.first() }
        yield()
        assertNull(app.account.current())
        ended.await()
        assertNull(store.read())
    }

    @Test fun aServerThatIsDownGivesNetworkError() = runBlocking {
        backend.server.stop()
        val failure = runCatching { app.account.login("ana@example.com", PASSWORD) }.exceptionOrNull()
        assertEquals("NETWORK_ERROR", (failure as AccountFailure).code)
    }

    /** The token with its claims replaced; its signature no longer matches. */
    private fun withClaims(token: String, claims: String): String = token.split('.').let {
        "${it[0]}.${Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)}.${it[2]}"
    }
}
