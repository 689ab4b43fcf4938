/*
 * Keeps a signed-in token pair, saved as JSON under "tokens" in the ValueStore, and refreshes the
 * access token through the auth service when it nears expiry. An epoch counter goes up on every
 * clear. Each network path records the epoch before its request and checks it again under the
 * monitor lock before writing, so a response that arrives after a logout or a new sign-in throws
 * SessionChanged instead of overwriting state. The rotation mutex lets only one refresh run at a
 * time.
 */
package com.caldelia.sdk.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.caldelia.sdk.security.ValueStore
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class AuthSession(private val config: CoreConfig, private val http: HttpTransport,
                  private val store: ValueStore,
                  private val io: CoroutineDispatcher = Dispatchers.IO,
                  private val now: () -> Long = { System.currentTimeMillis() }) {
    private val rotation = Mutex()
    private val monitor = Any()
    // Generation of the session; snapshots and in-flight calls compare against it to detect a
    // clear that happened in between.
    private val epoch = AtomicLong(0)
    @Volatile private var tokens: JsonObject? = store.get("tokens")?.let { JsonParser.parseString(it).asJsonObject }

    val subject: String get() = synchronized(monitor) { tokens?.get("subject")?.asString.orEmpty() }

    fun snapshot(): SessionSnapshot = synchronized(monitor) {
        SessionSnapshot(tokens?.get("subject")?.asString.orEmpty(), epoch.get(),)
    }
    fun current(snapshot: SessionSnapshot): Boolean = snapshot == this.snapshot()

    private fun requireCurrent(generation: Long) {
        if (epoch.get() != generation) throw SessionChanged()
    }

    suspend fun login(email: String, password: String): JsonObject =
        authenticate("login", json("email" to email, "password" to password))

    suspend fun authenticate(action: String, body: JsonObject): JsonObject {
        require(action in setOf("login", "google", "register", "email/request",
            "email/confirm", "password/request", "password/reset"))
        // Signing in replaces any existing session, so the old one is dropped first.
        val preparedGeneration = if (action in setOf("login", "google")) withContext(io) {
            // clear() bumps the epoch, so this returns the new generation and any refresh still
            // running for the old session fails its later check.
            synchronized(monitor) { clear(); epoch.get() }
        } else epoch.get()
        // Copied so adding clientId does not change the caller's object.
        val outgoing = body.deepCopy().also {
            it.addProperty("clientId", config.clientId)
        }
        val url = endpoint(config.authUrl, "/v1/auth/$action")
        val encoded = withContext(io) { outgoing.toString() }
        val response = parse(http.execute(
            HttpCall(url, "POST", encoded),
        ))
        withContext(io) { synchronized(monitor) {
            // Non-sign-in actions are checked too, so a clear during the request makes them throw
            // SessionChanged even though they store nothing.
            requireCurrent(preparedGeneration)
            if (action in setOf("login", "google")) accept(response, preparedGeneration)
        } }
        return response
    }

    private fun accept(obj: JsonObject, generation: Long) {
        requireCurrent(generation)
        val accessToken = obj.get("accessToken")?.asString ?: error("Auth no entregó access token")
        val refreshToken = obj.get("refreshToken")?.asString ?: error("Auth no entregó refresh token")
        require(accessToken.length <= 20_000 && refreshToken.length in 1..20_000)
        val claims = accessToken.split('.').let { require(it.size == 3); JsonParser.parseString(
            String(Base64.getUrlDecoder().decode(it[1]), Charsets.UTF_8)).asJsonObject }
        val subject = claims.get("sub")?.asString.orEmpty()
        // Subject must be a positive decimal without leading zeros: "42" passes, "042" and "0"
        // fail.
        require(Regex("[1-9][0-9]*").matches(subject))
        require(claims.get("app_id")?.asString == config.product)
        require(claims.get("client_id")?.asString == config.clientId)
        val exp = claims.get("exp")?.asLong ?: 0L
        // exp is in seconds and now() in milliseconds; with now() = 1_700_000_000_500, exp must be
        // at least 1_700_000_001.
        require(exp > now() / 1000)
        val session = json("accessToken" to accessToken, "refreshToken" to refreshToken,
            "subject" to subject, "exp" to exp)
        store.put("tokens", session.toString())
        tokens = session
    }

    suspend fun accessToken(force: Boolean = false): String {
        val observedGeneration = epoch.get()
        val current = tokens?.get("accessToken")?.asString
            ?: throw CoreFailure(401, "NO_SESSION", "Inicia sesión")
        // The cached token is reused only while more than 30 s remain: with exp = 1000, now() must
        // be below 970_000 ms.
        if (!force && (tokens?.get("exp")?.asLong ?: 0L) * 1000 > now() + 30_000) return current
        rotation.withLock {
            synchronized(monitor) { requireCurrent(observedGeneration) }
            val currentSession = tokens ?: throw CoreFailure(401, "NO_SESSION", "Inicia sesión")
            // Another caller may already have rotated the token while this one waited for the lock.
            val fresh = currentSession.get("accessToken").asString != current &&
                currentSession.get("exp").asLong * 1000 > now() + 15_000
            if (fresh) return currentSession.get("accessToken").asString
            try {
                val rotated = parse(http.execute(HttpCall(endpoint(config.authUrl, "/v1/auth/refresh"),
                    "POST", json("clientId" to config.clientId,
                        "refreshToken" to currentSession.get("refreshToken").asString).toString())))
                withContext(io) { synchronized(monitor) { accept(rotated, observedGeneration) } }
            } catch (failure: CoreFailure) {
                withContext(io) { synchronized(monitor) {
                    // A 401 means the refresh token was rejected; the session is cleared only if
                    // it is still the one this call started with.
                    if (failure.status == 401 && epoch.get() == observedGeneration) clear()
                } }
                throw failure
            }
            return synchronized(monitor) {
                requireCurrent(observedGeneration)
                // accept stored tokens under this same generation, and the check above proves no
                // clear has happened since.
                tokens!!["accessToken"].asString
            }
        }
    }

    fun clear() {
        synchronized(monitor) {
            epoch.incrementAndGet()
            tokens = null
            store.put("tokens", null)
        }
    }
    suspend fun logout() {
        // The token is read before clearing so the server logout can still authorize with it,
        // while local state is gone even if that request fails.
        val access = tokens?.get("accessToken")?.asString
        withContext(io) { clear() }
        if (access != null) http.execute(HttpCall(endpoint(config.authUrl, "/v1/account/logout"), "POST",
            "{}", mapOf("Authorization" to "Bearer $access")))
    }
}
