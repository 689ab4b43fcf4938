package com.caldelia.englishopenjob.data

import android.os.Looper
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.model.AccountUser
import com.caldelia.stubs.backend.BackendServer
import com.caldelia.stubs.keystore.AndroidKeyStoreStandIn
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in on a free port of 127.0.0.1, points the app's transport at it with
 * caldelia.http.origin, and installs the Keystore stand-in.
 */
class LocalBackend : ExternalResource() {
    lateinit var server: BackendServer
    private var previous: String? = null

    override fun before() {
        AndroidKeyStoreStandIn.install()
        server = BackendServer.start()
        previous = System.setProperty(ORIGIN, server.origin)
    }

    override fun after() {
        server.stop()
        previous?.let { System.setProperty(ORIGIN, it) } ?: System.clearProperty(ORIGIN)
    }

    /** Registers, confirms and signs in an account through the app's repository. */
    suspend fun signUp(app: AppContainer, email: String, name: String = "Ana"): AccountUser {
        app.account.register(email, PASSWORD, name)
        app.account.confirmEmail(email, checkNotNull(server.lastCode(email)))
        return app.account.login(email, PASSWORD)
    }

    private companion object {
        const val ORIGIN = "caldelia.http.origin"
    }
}

const val PASSWORD = "correct horse battery"

/** Runs the main looper, where the app's models resume their work, until [condition] holds. */
fun idleUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
