/*
 * Turns a credential error type and message into an AccountFailure that carries a fixed Spanish
 * user message, a stable code and a fresh reference.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.AccountFailure
import java.util.UUID

object GoogleCredentialErrors {
    fun failure(type: String, message: String?): AccountFailure {
        // A null message becomes empty, so then only the type checks can match. Message checks run
        // on lowercased text, while type checks are case-sensitive.
        val safeMessage = message.orEmpty().lowercase()
        // Branches are tried in order. For example, type INTERRUPTED with message "Network down"
        // yields GOOGLE_INTERRUPTED rather than GOOGLE_NETWORK_ERROR.
        val (code, copy) = when {
            "28444" in safeMessage ||
                "developer console" in safeMessage ||
                "developer_error" in safeMessage -> "GOOGLE_OAUTH_CONFIGURATION_ERROR" to
                "El acceso con Google no está habilitado para esta versión de la app. Puedes entrar con tu correo."
            "PROVIDER_CONFIGURATION" in type || "UNSUPPORTED" in type ->
                "GOOGLE_PROVIDER_UNAVAILABLE" to
                    "Google no está disponible en este dispositivo. Comprueba que Google Play Services esté instalado y actualizado."
            "INTERRUPTED" in type ->
                "GOOGLE_INTERRUPTED" to
                    "El inicio con Google se interrumpió. Vuelve a intentarlo."
            "network" in safeMessage || "network_error" in safeMessage ->
                "GOOGLE_NETWORK_ERROR" to
                    "No pudimos conectar con Google. Revisa tu conexión y vuelve a intentarlo."
            else -> "GOOGLE_CREDENTIAL_ERROR" to
                "No se pudo completar el acceso con Google. Vuelve a intentarlo o entra con tu correo."
        }
        // A new random UUID on every call, so two identical errors still get distinct references.
        return AccountFailure(copy, code, UUID.randomUUID().toString())
    }
}
