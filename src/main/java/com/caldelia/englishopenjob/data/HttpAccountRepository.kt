/*
 * Implements the account repository over HTTP. Each operation builds a path, a body and a target
 * service, sends them through the private request function, and maps the JSON reply with Gson into
 * domain models. Session state lives in the encrypted store as access and refresh tokens plus a
 * cached profile JSON; accessToken, refresh, account and current read and update it. Access tokens
 * are refreshed under a mutex shortly before their exp claim. When the session is lost, the store
 * is cleared and a signal is emitted on invalidations. Login and Google sign-in save tokens before
 * loading the account, and logout always ends by clearing local state.
 */
package com.caldelia.englishopenjob.data

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.caldelia.englishopenjob.data.model.AuthProfileDto
import com.caldelia.englishopenjob.data.model.accessContext
import com.caldelia.englishopenjob.data.network.BackendEndpoints
import com.caldelia.englishopenjob.data.network.RemoteService
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.AccountUser
import com.caldelia.englishopenjob.domain.model.BillingOverview
import com.caldelia.englishopenjob.domain.model.CheckoutVerification
import com.caldelia.englishopenjob.domain.model.DeletionConfirmation
import com.caldelia.englishopenjob.domain.model.DeletionRequested
import com.caldelia.englishopenjob.domain.model.DeletionScope
import com.caldelia.englishopenjob.domain.model.GoogleChallenge
import com.caldelia.englishopenjob.domain.model.PaymentOperation
import com.caldelia.englishopenjob.domain.model.SubscriptionPlans
import com.caldelia.englishopenjob.domain.repository.AccountRepository
import com.caldelia.sdk.core.CredentialCipher
import com.caldelia.sdk.core.HttpCall
import com.caldelia.sdk.core.UrlConnectionTransport

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * The default cachedGuestToken returns null, so register sends no guest token unless the caller
 * supplies a lookup.
 */
class HttpAccountRepository(
    private val authBaseUrl: String,
    private val apiBaseUrl: String,
    private val paymentsBaseUrl: String,
    internal val store: EncryptedSessionStore,
    private val gson: Gson,
    private val offlineContent: DeviceContentStore,
    private val cachedGuestToken: suspend () -> String? = {
        null
    },
) : AccountRepository {
    // Auth, API and payments bases come from the constructor, while the notifications base is
    // fixed here; RemoteService chooses which base endpoints.url prefixes to a path.
    private val endpoints = BackendEndpoints(
        authBaseUrl,
        apiBaseUrl,
        paymentsBaseUrl,
        "https://api.studio.example/notificaciones/api",
    )
    // Runs before local data is dropped on logout and after a confirmed deletion. Its failures are
    // swallowed with runCatching in both places, so a failing hook never blocks either operation.
    var beforeLogout: suspend () -> Unit = {}

    // Optional diagnostic sink.
    var diagnostics: (Throwable) -> Unit = {}

    // Forwards to the diagnostics sink, which does nothing unless the caller replaces it.
    override fun reportFailure(failure: Throwable) = diagnostics(failure)
    // Sent as clientId in every auth body (login, refresh, register, email and password flows) and
    // in the Google challenge query.
    private val clientId = "englishopenjob-android"
    // With an extra buffer of one, tryEmit can succeed from non-suspending code even while a
    // collector is still handling the previous signal.
    internal val expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val invalidations = expired
    // Gson target for the login, Google and refresh replies; both tokens are written to the store
    // together.
    private data class Tokens(val accessToken: String, val refreshToken: String)
    // Gson target for the preferences endpoint; account uses only theme when building the user.
    private data class Preferences(
        val id: String,
        val displayName: String,
        val theme: String,
    )

    // Serializes refresh so concurrent callers holding the same expired token trigger one
    // rotation; later callers pick up the token already stored.
    private val refreshMutex = Mutex()

    // Reads the "id" field of the cached profile JSON. A missing profile, malformed JSON or absent
    // field yields null rather than an exception.
    internal fun diagnosticIdentity(): String? = store.readProfile()?.let {
        runCatching { gson.fromJson(it, JsonObject::class.java)["id"].asString }.getOrNull()
    }

    // Goes through accessToken, so a near-expiry token is refreshed before it is returned.
    internal suspend fun diagnosticAccess(): String? = accessToken()

    // Converts the org.json body to a Gson JsonObject for the shared request path, then wraps the
    // reply string back into a JSONObject.
    internal suspend fun pushRequest(path: String, method: String, body: JSONObject?): JSONObject =
        JSONObject(
            request(
                path,
                method,
                body?.let { gson.fromJson(it.toString(), JsonObject::class.java) },
                service = RemoteService.NOTIFICATIONS,
            ),
        )

    // Unauthenticated call; the JSONObject constructor throws JSONException when the reply is not
    // a JSON object.
    @Throws(JSONException::class)
    internal suspend fun announcements(): JSONObject =
        JSONObject(
            request(
                "/announcements",
                service = RemoteService.NOTIFICATIONS,
                authenticated = false,
            ),
        )

    // Clears every stored token and the profile first, so any listener reacting to the signal
    // already sees an empty store.
    private fun invalidate() {
        store.clear()
        expired.tryEmit(Unit)
    }

    // Account presence is judged by the refresh token, not the access token, because an expired
    // access token can still be renewed.
    internal fun hasAccount(): Boolean = store.readRefresh() != null

    // The business helpers below target the default BUSINESS service; only those that pass
    // authenticated = false skip the account token.
    internal suspend fun getBusiness(path: String): String = request(path)

    // Sent without the account session; the guest token goes in the X-Guest-Token header instead.
    internal suspend fun postGuestBusiness(path: String, body: Any?, token: String?): String =
        request(path, "POST", body, authenticated = false, guestToken = token)

    // The owner is checked against the sub claim of the access token before the POST is sent (see
    // requireOwner).
    internal suspend fun postBusiness(path: String, body: Any?, owner: String?): String =
        request(path, "POST", body, expectedOwner = owner)

    internal suspend fun putBusiness(path: String, body: Any?): String = request(path, "PUT", body)

    internal suspend fun deleteBusiness(path: String): String = request(path, "DELETE")

    // Public read with no Authorization header.
    internal suspend fun getPublicBusiness(path: String): String = request(path, authenticated = false)

    // Guests use the guest endpoint with their token instead of an account session.
    internal suspend fun monetization(guestToken: String? = null): JsonObject =
        gson.fromJson(
            request(
                if (guestToken == null) "/monetization" else "/guest/monetization",
                service = RemoteService.PAYMENTS,
                authenticated = guestToken == null,
                guestToken = guestToken,
            ),
            JsonObject::class.java,
        )

    // The placement must start with a lowercase letter, followed by up to 39 lowercase letters,
    // digits, underscores or hyphens (1–40 characters), which keeps it one path segment. For
    // example, "daily_bonus" passes, while "Daily" or "a/b" fail with IllegalArgumentException
    // before any request is made.
    internal suspend fun rewardSession(placement: String, guestToken: String? = null): JsonObject {
        require(placement.matches(Regex("[a-z][a-z0-9_-]{0,39}")))
        return gson.fromJson(
            request(
                (if (guestToken == null) "/monetization/rewards/" else "/guest/monetization/rewards/") + placement,
                "POST",
                service = RemoteService.PAYMENTS,
                authenticated = guestToken == null,
                guestToken = guestToken,
            ),
            JsonObject::class.java,
        )
    }

    // An empty string stands for "no cached profile id".
    internal fun sessionMarker(): String = diagnosticIdentity().orEmpty()

    // A blank marker never counts as current; otherwise the cached profile id must still equal the
    // marker captured earlier.
    internal fun sessionCurrent(marker: String): Boolean =
        marker.isNotBlank() && diagnosticIdentity() == marker

    // Moves the work to Dispatchers.IO and forwards to the overload that takes authenticated and
    // expectedOwner first; the defaults make a plain call an authenticated GET to BUSINESS.
    private suspend fun request(
        path: String,
        method: String = "GET",
        body: Any? = null,
        key: String? = null,
        service: RemoteService = RemoteService.BUSINESS,
        authenticated: Boolean = true,
        guestToken: String? = null,
        expectedOwner: String? = null,
    ): String = withContext(Dispatchers.IO) {
        // HttpAccountRepositoryRequest.kt holds the request itself, whose errors carry the
        // service's codes (remoteFailure).
        request(authenticated, expectedOwner, path, method, body, key, service, guestToken)
    }

    // A null owner skips the check. Otherwise the middle JWT segment is base64url-decoded and its
    // sub claim compared. A missing token, malformed segment or absent sub all become null, so
    // they fail the comparison and raise SESSION_CHANGED.
    internal fun requireOwner(access: String?, owner: String?) {
        if (owner == null) return
        val loaded = runCatching {
            val payload = Base64.decode(
                checkNotNull(access).split('.')[1],
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
            )
            JsonParser.parseString(payload.toString(Charsets.UTF_8)).asJsonObject["sub"].asString
        }.getOrNull()
        if (loaded != owner) {
            throw AccountFailure("La sesión cambió. Abre otra práctica con tu cuenta.", "SESSION_CHANGED")
        }
    }

    // Returns the status, the body and the response headers without judging the status; callers
    // decide what counts as an error.
    internal suspend fun execute(
        path: String,
        method: String,
        body: Any?,
        key: String?,
        service: RemoteService,
        accessToken: String?,
        trace: String,
        guestToken: String?,
    ): Triple<Int, String, Map<String, List<String>>> = try {
            // The same trace value goes in both X-Trace-Id and X-Request-Id, and it is also
            // attached to the NETWORK_ERROR failure below, so a failed call can be matched across
            // client and server.
            val headers = buildMap {
                put("X-Trace-Id", trace)
                put("X-Request-Id", trace)
                accessToken?.let { put("Authorization", "Bearer $it") }
                guestToken?.let { put("X-Guest-Token", it) }
                key?.let { put("Idempotency-Key", it) }
            }
            // A new transport is created for every call; no connection object is kept between
            // requests.
            val engine = UrlConnectionTransport()
            val url = endpoints.url(service, path)
            // Bodies are serialized with Gson and passed to CredentialCipher.seal along with the
            // path; a null body sends no payload.
            val payload = body?.let { CredentialCipher.seal(path, gson.toJson(it)) }
            // Notifications get a 4 s read timeout so they fail fast; every other service waits up
            // to 22 s. Connecting is capped at 4 s for all of them.
            val read = if (service == RemoteService.NOTIFICATIONS) 4_000 else 22_000
            val reply = engine.execute(
                HttpCall(
                    url = url,
                    method = method,
                    body = payload,
                    headers = headers,
                    connectTimeoutMs = 4_000,
                    readTimeoutMs = read,
                ),
            )
            // A blank reply body becomes "{}", so callers that parse JSON get an empty object
            // instead of a parse error.
            Triple(reply.status, reply.body.ifBlank { "{}" }, reply.headers)
    } catch (failure: CancellationException) {
        // Coroutine cancellation is rethrown untouched; the next clause would otherwise turn it
        // into a network error.
        throw failure
    } catch (_: Exception) {
        // Every other exception from building or sending the call is reported as NETWORK_ERROR.
        // The current method uses that code to fall back to the offline profile.
        throw AccountFailure(
            "No pudimos conectar con el servidor. Revisa tu conexión e inténtalo de nuevo.",
            "NETWORK_ERROR",
            trace,
        )
    }

    // Returns null only when no access token is stored; otherwise it returns a usable token,
    // either the stored one or a refreshed one.
    internal suspend fun accessToken(): String? {
        val token = store.read() ?: return null
        // Reads the exp claim in seconds. Any decode failure yields 0, which forces a refresh.
        val expires = runCatching {
            Base64.decode(token.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                .toString(Charsets.UTF_8)
                .let { JsonParser.parseString(it).asJsonObject["exp"].asLong }
        }.getOrDefault(0L)
        // Refresh when the token expires within the next 30 seconds.
        return if (expires * 1_000 < System.currentTimeMillis() + 30_000) {
            refresh(token)
        } else {
            token
        }
    }

    internal suspend fun refresh(previousAccess: String): String = refreshMutex.withLock {
        // The rotation runs NonCancellable, so a cancelled caller cannot leave the server holding
        // a rotated refresh token that was never saved.
        withContext(NonCancellable) {
            val current = store.read()
            // If another caller has already stored a different access token, that token is
            // returned and no new rotation is started.
            if (current != null && current != previousAccess) return@withContext current
            val refresh = store.readRefresh()
            if (refresh == null) {
                // The session is cleared and the invalidation emitted only when clearIfAccess
                // reports that the stored access token was still the one seen here.
                if (store.clearIfAccess(current)) expired.tryEmit(Unit)
                throw AccountFailure("Tu sesión terminó. Inicia sesión de nuevo.", "UNAUTHORIZED")
            }
            try {
                // Sent unauthenticated, because the access token is what is being replaced; the
                // refresh token travels in the body.
                val rotated = gson.fromJson(
                    request(
                        "/v1/auth/refresh",
                        "POST",
                        mapOf("clientId" to clientId, "refreshToken" to refresh),
                        service = RemoteService.AUTH,
                        authenticated = false,
                    ),
                    Tokens::class.java,
                )
                // The store swaps in the new pair only while the refresh token used here is still
                // stored. If it reports false, the session changed during the call, and the new
                // tokens are discarded with SESSION_CHANGED.
                if (!store.replaceTokens(refresh, rotated.accessToken, rotated.refreshToken)) {
                    throw AccountFailure(
                        "La sesión cambió mientras se renovaba. Inténtalo nuevamente.",
                        "SESSION_CHANGED",
                    )
                }
                rotated.accessToken
            } catch (error: AccountFailure) {
                // Only an UNAUTHORIZED reply ends the session, and only if the stored refresh
                // token is still the one that was rejected. Network and other failures leave the
                // tokens in place.
                if (error.code == "UNAUTHORIZED" && store.clearIfRefresh(refresh)) {
                    expired.tryEmit(Unit)
                }
                throw error
            }
        }
    }

    // Loads the profile from AUTH and, unless preferences are passed in, the preferences from
    // BUSINESS. It builds the user with the theme and the roles claim of the stored access token
    // (an empty list when absent) and caches the user JSON as the stored profile.
    private suspend fun account(preferences: Preferences? = null): AccountUser {
        val profile = gson.fromJson(
            request("/v1/account/profile", service = RemoteService.AUTH),
            AuthProfileDto::class.java,
        )
        val loadedPreferences = preferences ?: gson.fromJson(
            request("/account/preferences"),
            Preferences::class.java,
        )
        val access = store.read()
            ?: throw AccountFailure("Inicia sesión de nuevo.", "UNAUTHORIZED")
        val roles = JsonParser.parseString(
            Base64.decode(access.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                .toString(Charsets.UTF_8),
        ).asJsonObject.getAsJsonArray("roles")?.map { it.asString }.orEmpty()
        val user = profile.toAccountUser(loadedPreferences.theme, roles)
        store.saveProfile(gson.toJson(user))
        return user
    }

    // Posts the phone number, then reloads the whole account so the caller gets the updated user.
    override suspend fun contact(phone: String): AccountUser {
        request(
            "/v1/account/contact",
            "POST",
            mapOf("phone" to phone),
            service = RemoteService.AUTH,
        )
        return account()
    }

    override suspend fun recordAccess(screen: String) {
        request(
            "/v1/account/access-context",
            "POST",
            accessContext(screen),
            service = RemoteService.AUTH,
        )
    }

    // Returns null with no stored access token or when loading fails with UNAUTHORIZED. Any error
    // other than NETWORK_ERROR is rethrown.
    override suspend fun current(): AccountUser? {
        if (store.read() == null) return null
        return try {
            account()
        } catch (error: AccountFailure) {
            if (error.code == "UNAUTHORIZED") return null
            if (error.code != "NETWORK_ERROR") throw error
            // Offline fallback: the cached profile is used only if it exists, its id equals the
            // sub claim of the stored access token, and offline content is enabled for that id.
            // The result is forced to role USER with offline set; otherwise the network error is
            // rethrown.
            val profile = store.readProfile()?.let {
                gson.fromJson(it, AccountUser::class.java)
            }
            val access = store.read() ?: throw error
            val sub = JsonParser.parseString(
                Base64.decode(access.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                    .toString(Charsets.UTF_8),
            ).asJsonObject["sub"].asString
            if (profile == null || sub != profile.id || !offlineContent.enabledAny(profile.id)) throw error
            profile.copy(role = "USER", offline = true)
        }
    }

    override suspend fun login(email: String, password: String) =
        authenticate(
            "/v1/auth/login",
            mapOf(
                "clientId" to clientId,
                "email" to email,
                "password" to password,
            ),
        )

    // Null: the account exists but its email must be confirmed before signing in.
    override suspend fun register(email: String, password: String, name: String): AccountUser? {
        // Send the device's guest token along with the registration.
        val guestToken = cachedGuestToken()
        request(
            "/v1/auth/register", "POST",
            mapOf(
                "clientId" to clientId,
                "email" to email,
                "password" to password,
                "displayName" to name,
            ),
            service = RemoteService.AUTH,
            authenticated = false,
            guestToken = guestToken,
        )
        return null
    }

    override suspend fun googleChallenge() =
        gson.fromJson(
            request(
                "/v1/auth/google/challenge?clientId=$clientId",
                service = RemoteService.AUTH,
                authenticated = false,
            ),
            GoogleChallenge::class.java,
        )

    // Exchanges the Google ID token for session tokens through the same path as email login.
    override suspend fun googleLogin(idToken: String) =
        authenticate(
            "/v1/auth/google",
            mapOf(
                "clientId" to clientId,
                "idToken" to idToken,
            ),
        )

    override suspend fun deletionScope() =
        gson.fromJson(
            request("/v1/account/deletion/scope", service = RemoteService.AUTH),
            DeletionScope::class.java,
        )

    override suspend fun requestDeletion() =
        gson.fromJson(
            request(
                "/v1/account/deletion/requests",
                "POST",
                service = RemoteService.AUTH,
            ),
            DeletionRequested::class.java,
        )

    // Requires a requestId that parses as a UUID, a code of exactly four digits and acknowledged
    // set to true; anything else throws IllegalArgumentException before any request is made.
    override suspend fun confirmDeletion(
        requestId: String,
        code: String,
        acknowledged: Boolean,
    ) =
        run {
            require(
                runCatching { UUID.fromString(requestId) }.isSuccess &&
                    code.matches(Regex("[0-9]{4}")) &&
                    acknowledged,
            )
            gson.fromJson(
                request(
                    "/v1/account/deletion/requests/$requestId/confirm",
                    "POST",
                    mapOf(
                        "code" to code,
                        "acknowledged" to true,
                    ),
                    service = RemoteService.AUTH,
                ),
                DeletionConfirmation::class.java,
            ).also {
                // Runs only after the server confirms the deletion: stored tokens and profile are
                // cleared, then the logout hook runs.
                store.clear()
                runCatching { beforeLogout() }
            }
        }

    // The hook runs while the session still exists. The finally block clears the store and emits
    // an invalidation even when the server call fails, though the failure still reaches the
    // caller.
    override suspend fun logout() {
        runCatching { beforeLogout() }
        try {
            request("/v1/account/logout", "POST", service = RemoteService.AUTH)
        } finally {
            invalidate()
        }
    }

    // Tokens are saved before current() runs, because loading the account needs the stored access
    // token. If current() returns null, the call fails with ACCOUNT_UNAVAILABLE.
    private suspend fun authenticate(path: String, body: Any): AccountUser {
        val tokens = gson.fromJson(
            request(path, "POST", body, service = RemoteService.AUTH, authenticated = false),
            Tokens::class.java,
        )
        store.save(tokens.accessToken, tokens.refreshToken)
        return current() ?: throw AccountFailure(
            "No se pudo cargar la cuenta.",
            "ACCOUNT_UNAVAILABLE",
        )
    }

    // The PUT reply is handed to account, which skips its own preferences GET and refreshes the
    // cached profile.
    override suspend fun preferences(name: String, theme: String) =
        run {
            val preferences = gson.fromJson(
                request(
                    "/account/preferences",
                    "PUT",
                    mapOf(
                        "displayName" to name,
                        "theme" to theme,
                    ),
                ),
                Preferences::class.java,
            )
            account(preferences)
        }

    // Without a body the call is a GET, with one it is a POST. In both cases the token's sub must
    // match owner.
    internal suspend fun referralRequest(
        path: String,
        owner: String,
        body: Map<String, Any?>? = null,
    ): String = request(
        "/referrals/$path",
        method = if (body == null) "GET" else "POST",
        body = body,
        service = RemoteService.PAYMENTS,
        expectedOwner = owner,
    )

    override suspend fun billing() =
        gson.fromJson(
            request("/billing/me", service = RemoteService.PAYMENTS),
            BillingOverview::class.java,
        )

    override suspend fun plans() =
        gson.fromJson(
            request("/billing/plans", service = RemoteService.PAYMENTS, authenticated = false),
            SubscriptionPlans::class.java,
        )

    // Uses "STRIPE" as the default provider. The idempotency key is sent in the Idempotency-Key
    // header, so a repeated checkout with the same key is sent as the same operation.
    override suspend fun checkout(idempotencyKey: String) = checkout(idempotencyKey, "STRIPE")

    override suspend fun checkout(idempotencyKey: String, provider: String) =
        gson.fromJson(
            request(
                "/billing/checkout?provider=$provider",
                "POST",
                key = idempotencyKey,
                service = RemoteService.PAYMENTS,
            ),
            PaymentOperation::class.java,
        )

    // Returns only the url field of the reply; a missing field makes the accessor throw.
    override suspend fun portal() =
        gson.fromJson(
            request("/billing/portal", "POST", service = RemoteService.PAYMENTS),
            JsonObject::class.java,
        )["url"].asString

    override suspend fun confirmEmail(email: String, code: String) {
        request(
            "/v1/auth/email/confirm", "POST",
            mapOf("clientId" to clientId, "email" to email, "code" to code),
            service = RemoteService.AUTH, authenticated = false,
        )
    }

    override suspend fun resendEmail(email: String) {
        request(
            "/v1/auth/email/request", "POST",
            mapOf("clientId" to clientId, "email" to email),
            service = RemoteService.AUTH, authenticated = false,
        )
    }

    override suspend fun recover(email: String) {
        request(
            "/v1/auth/password/request", "POST",
            mapOf("clientId" to clientId, "email" to email),
            service = RemoteService.AUTH, authenticated = false,
        )
    }

    override suspend fun resetPassword(email: String, code: String, password: String) {
        request(
            "/v1/auth/password/reset", "POST",
            mapOf(
                "clientId" to clientId,
                "email" to email,
                "code" to code,
                "password" to password,
            ),
            service = RemoteService.AUTH, authenticated = false,
        )
    }

    override suspend fun verifyCheckout(sessionId: String): CheckoutVerification =
        gson.fromJson(
            request(
                "/billing/checkout/verify", "POST",
                mapOf("sessionId" to sessionId),
                service = RemoteService.PAYMENTS,
            ),
            CheckoutVerification::class.java,
        )

    // Only the three listed paths are accepted. A null body makes the call a GET; otherwise the
    // string is parsed into a JSON element, which Gson re-serializes when the body is sent.
    override suspend fun playRequest(path: String, body: String?): String {
        require(path in setOf("play/context", "play/verify", "play/one-time/verify"))
        return request(
            "/billing/$path",
            method = if (body == null) "GET" else "POST",
            body = body?.let { JsonParser.parseString(it) },
            service = RemoteService.PAYMENTS,
        )
    }
}
