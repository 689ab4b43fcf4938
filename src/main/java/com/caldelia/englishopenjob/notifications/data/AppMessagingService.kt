package com.caldelia.englishopenjob.notifications.data

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.caldelia.englishopenjob.EnglishOpenJobApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Servicio FCM: muestra los mensajes recibidos como notificación local y
 * vuelve a vincular el token nuevo con el usuario de push actual.
 */
class AppMessagingService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed bind from cancelling the scope for later tokens. IO keeps the
     * binding work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        // The cast throws if the application class is not EnglishOpenJobApplication. Only the data
        // payload reaches show().
        val container = (application as EnglishOpenJobApplication).container
        container.push.show(message.data)
    }

    /**
     * The new token itself is not passed on. Binding relies on pushUser() and push.bind.
     */
    override fun onNewToken(token: String) {
        // Se vincula en segundo plano; un fallo solo se registra en el log.
        scope.launch {
            runCatching {
                val container = (application as EnglishOpenJobApplication).container
                container.push.bind(container.pushUser())
            }.onFailure {
                Log.w("ExamplePush", "evento=fcm_token_registro_fallo causa=${it.javaClass.simpleName}")
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops pending binds when the service is destroyed.
        scope.cancel()
        super.onDestroy()
    }
}
