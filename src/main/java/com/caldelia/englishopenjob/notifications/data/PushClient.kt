package com.caldelia.englishopenjob.notifications.data

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.caldelia.englishopenjob.R
import com.caldelia.englishopenjob.data.awaitResult
import com.caldelia.sdk.security.digestName
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

/**
 * Push on this device: Firebase start-up, the POST_NOTIFICATIONS check, a per-account "enabled"
 * flag, and the FCM token's registration on the notifications service. The registration carries
 * the account and a session id (the digest of the access token), and show() posts only messages
 * addressed to both.
 */
class PushClient(
    private val context: Context,
    private val session: () -> String?,
    private val request: suspend (String, String, JSONObject?) -> JSONObject,
) {
    private val preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE)
    private val received = MutableSharedFlow<String>(extraBufferCapacity = 8)

    /** Emits the account of every message shown, so the inbox reloads. */
    val messages: Flow<String> = received.asSharedFlow()

    /** Returns null, and leaves push unconfigured, when the app carries no Firebase options. */
    fun initializeFirebase() {
        FirebaseApp.initializeApp(context)
    }

    val hasConfiguration: Boolean get() = FirebaseApp.getApps(context).isNotEmpty()

    fun permission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun systemNotificationsEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun enabled(user: String): Boolean = preferences.getBoolean("enabled.$user", false)

    suspend fun enable(user: String) {
        register(user)
        preferences.edit().putBoolean("enabled.$user", true).apply()
    }

    suspend fun disable(user: String) {
        if (preferences.getString(OWNER, null) == user) unregister()
        preferences.edit().putBoolean("enabled.$user", false).apply()
    }

    /** Registers the current token again, for example after FCM issued a new one. */
    suspend fun bind(user: String?) {
        if (user != null && enabled(user)) register(user)
    }

    /**
     * Registers only when the stored registration belongs to another account or session. Failures
     * are logged, because its callers poll it without handling errors.
     */
    suspend fun ensureBound(user: String) {
        try {
            val access = session() ?: return
            val current = preferences.getString(OWNER, null) == user && preferences.getString(SESSION, null) == digestName(access)
            if (enabled(user) && hasConfiguration && !current) register(user)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (failure: Exception) {
            Log.w("ExamplePush", "evento=push_vinculo_fallo causa=${failure.javaClass.simpleName}")
        }
    }

    /** Runs before the session is cleared; the accounts' flags stay for their next sign-in. */
    suspend fun logout() = unregister()

    fun show(data: Map<String, String>) {
        val access = session() ?: return
        val user = subject(access) ?: return
        if (!PushPolicy.accepts(APP, preferences.getString(OWNER, null), preferences.getString(SESSION, null), user, digestName(access), data)) return
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Avisos").build(),
        )
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_vokentra)
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setAutoCancel(true)
            .setContentIntent(launch?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        manager.notify(data.hashCode(), notification)
        received.tryEmit(user)
    }

    private suspend fun register(user: String) {
        check(hasConfiguration) { "Las notificaciones aún no están disponibles para esta versión." }
        check(GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            "Este dispositivo no tiene Google Play services, necesario para las notificaciones push."
        }
        val sessionId = digestName(session() ?: error("Inicia sesión para activar las notificaciones."))
        val token = FirebaseMessaging.getInstance().token.awaitResult()
        request("/devices", "POST", JSONObject().put("token", token).put("platform", "android").put("sessionId", sessionId))
        preferences.edit().putString(TOKEN, token).putString(OWNER, user).putString(SESSION, sessionId).apply()
    }

    private suspend fun unregister() {
        preferences.getString(TOKEN, null)?.let { request("/devices/${Uri.encode(it)}", "DELETE", null) }
        preferences.edit().remove(OWNER).remove(SESSION).apply()
    }

    /** The JWT's sub claim, or null for a malformed token. */
    private fun subject(access: String): String? = runCatching {
        val payload = Base64.decode(access.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        JSONObject(String(payload, Charsets.UTF_8)).getString("sub")
    }.getOrNull()

    private companion object {
        const val APP = "englishopenjob"
        const val CHANNEL = "avisos"
        const val TOKEN = "token"
        const val OWNER = "owner"
        const val SESSION = "session"
    }
}
