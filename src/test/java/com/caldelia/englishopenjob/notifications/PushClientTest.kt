/*
 * Checks PushClient and the messaging service around a device registration kept in the push shared
 * preferences as a token, an owner and a digest of the session. A message is posted only when it
 * carries the signed-in user and the digest of the current access value. Enabling without a
 * Firebase app fails without sending any request, and logout deletes the device on the server,
 * after which messages are dropped. Requests are recorded as method and path strings.
 */
package com.caldelia.englishopenjob.notifications

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.data.EncryptedSessionStore
import com.caldelia.englishopenjob.notifications.data.AppMessagingService
import com.caldelia.englishopenjob.notifications.data.PushClient
import com.caldelia.stubs.keystore.AndroidKeyStoreStandIn
import com.google.firebase.messaging.RemoteMessage
import com.caldelia.sdk.security.digestName
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushClientTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * The access value has three dot-separated parts, and its middle part carries a subject claim
     * for the same user that the messages name.
     */
    private val access = "e30." + Base64.encodeToString("""{"sub":"ana"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".firma"
    private val requests = mutableListOf<String>()
    private val client = PushClient(context, { access }, { path, method, _ -> requests += "$method $path"; JSONObject() })
    /**
     * Reads what the notification manager has actually posted, through Robolectric's shadow.
     */
    private val posted get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The defaults describe a message that matches the registered user and session.
     */
    private fun message(user: String = "ana", session: String = digestName(access)) = mapOf(
        "appId" to "englishopenjob", "userId" to user, "sessionId" to session,
        "title" to "Nueva entrevista", "body" to "Practica tu presentación", "route" to "path",
    )

    /** The registration that FCM's token would have made: this device is bound to ana's session. */
    private fun registered() {
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit()
            .putString("token", "fcm-1").putString("owner", "ana").putString("session", digestName(access)).commit()
    }

    @Test
    fun theMessagingServiceShowsOnlyMessagesForTheSignedInUserAndSession() {
        // Installs the key store provider the encrypted session store needs in this environment.
        AndroidKeyStoreStandIn.install()
        EncryptedSessionStore(context).save(access)
        registered()
        val service = Robolectric.setupService(AppMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("app").setData(message(user = "luis")).build())
        service.onMessageReceived(RemoteMessage.Builder("app").setData(message(session = digestName("otra sesión"))).build())
        // A message for a different user, or with a different session digest, is refused.
        assertTrue(posted.isEmpty())

        service.onMessageReceived(RemoteMessage.Builder("app").setData(message()).build())
        assertEquals("Nueva entrevista", posted.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun enableFailsWithoutFirebaseAndLeavesPushOff() = runBlocking {
        val failure = runCatching { client.enable("ana") }.exceptionOrNull()
        // No Firebase app is initialized in this class, so enable fails with this message.
        assertEquals("Las notificaciones aún no están disponibles para esta versión.", failure?.message)
        assertFalse(client.enabled("ana"))
        assertTrue(requests.isEmpty())
    }

    @Test
    fun logoutUnregistersTheDeviceAndLaterMessagesAreRefused() = runBlocking {
        registered()
        client.logout()
        // The device is removed with the stored token.
        assertEquals(listOf("DELETE /devices/fcm-1"), requests)
        client.show(message())
        // After logout, even a message for the former user and session is not posted.
        assertTrue(posted.isEmpty())
    }
}
