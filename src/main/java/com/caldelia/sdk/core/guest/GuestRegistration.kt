package com.caldelia.sdk.core.guest

import android.content.Context
import android.os.Build
import com.caldelia.sdk.core.GuestCredential
import com.caldelia.sdk.core.HttpCall
import com.caldelia.sdk.core.HttpTransport
import com.caldelia.sdk.core.UrlConnectionTransport
import com.caldelia.sdk.core.endpoint
import com.caldelia.sdk.core.json
import com.caldelia.sdk.core.parse
import com.caldelia.sdk.security.DataScope
import com.caldelia.sdk.security.SecureValues
import com.caldelia.sdk.security.ValueStore
import com.google.gson.Gson
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Registers this installation as a guest with Auth (POST `<endpoint>/v1/guest/sessions`), keeps the
 * credential encrypted on the device and registers again when it expires or a service rejects it.
 * Only the installation id, manufacturer, model, Android version and app version are sent.
 */
class GuestRegistration(
    private val context: Context,
    private val applicationId: String,
    private val source: String,
    private val endpoint: String,
    private val installationId: () -> UUID,
    private val http: HttpTransport = UrlConnectionTransport(),
    private val store: ValueStore = SecureValues(context, DataScope(applicationId, "guest")),
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val gson = Gson()
    private val lock = Mutex()

    private fun stored(): GuestCredential? = store.get(KEY)?.let { gson.fromJson(it, GuestCredential::class.java) }
        ?.takeIf { credential -> credential.expiresAt.let { it == null || it > now() } }

    suspend fun cachedToken(): String? = withContext(Dispatchers.IO) { stored()?.token }

    /** The stored credential while it is valid, otherwise a newly registered one. */
    suspend fun require(): GuestCredential = lock.withLock { withContext(Dispatchers.IO) { stored() ?: register() } }

    /**
     * Registers again only while [token] is still the stored one; when another caller renewed it
     * meanwhile, that newer credential is returned.
     */
    suspend fun renewRejected(token: String): GuestCredential = lock.withLock {
        withContext(Dispatchers.IO) { stored()?.takeIf { it.token != token } ?: register() }
    }

    private suspend fun register(): GuestCredential {
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        val reply = parse(http.execute(HttpCall(endpoint(endpoint, "/v1/guest/sessions"), "POST", json(
            "applicationId" to applicationId,
            "source" to source,
            "installationId" to installationId().toString(),
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "androidVersion" to Build.VERSION.RELEASE,
            "appVersion" to version,
        ).toString())))
        val token = reply.get("token")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
            ?: error("Auth no entregó la credencial de invitado")
        val expiresAt = reply.get("expiresAt")?.takeIf { it.isJsonPrimitive }?.asString?.let { Instant.parse(it).toEpochMilli() }
        return GuestCredential(token, expiresAt).also { store.put(KEY, gson.toJson(it)) }
    }

    private companion object {
        const val KEY = "credential"
    }
}
