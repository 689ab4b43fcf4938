/*
 * Runs Android Credential Manager sign-in with Google for a challenge and returns the Google ID
 * token, or null when the user cancels. The challenge's client ID and nonce configure the sign-in
 * option, and the request is shown with the given context. The returned credential must be a
 * custom credential of the Google ID token type. Other failures are rethrown as AccountFailure
 * with a Spanish message and code, and general credential errors are first classified by
 * GoogleCredentialErrors and logged.
 */
package com.caldelia.englishopenjob.presentation

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.GoogleChallenge

class GoogleCredentialLauncher(
    private val context: Context
) {
    /**
     * Suspends while the system sign-in UI is shown. Callers must treat null as a cancelled
     * attempt, not as an error.
     */
    suspend fun token(challenge: GoogleChallenge): String? {
        return try {
            val option = GetSignInWithGoogleOption.Builder(challenge.clientId)
                .setNonce(challenge.nonce).build()
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(option).build()
            val result = CredentialManager.create(context)
                .getCredential(context, request)
            val credential = result.credential
            // Any other credential type is rejected instead of being parsed as a Google token.
            if (credential !is CustomCredential || credential.type !=
                GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                throw AccountFailure("Google no devolvió una credencial válida.", "GOOGLE_CREDENTIAL_ERROR")
            }
            GoogleIdTokenCredential.createFrom(credential.data).idToken
        } catch (_: GetCredentialCancellationException) {
            null
        } catch (_: NoCredentialException) {
            throw AccountFailure(
                "No hay una cuenta Google disponible. Añade una cuenta al dispositivo o entra con tu correo.",
                "GOOGLE_NO_CREDENTIAL"
            )
        } catch (error: GetCredentialException) {
            // The log line holds the code, type and reference but not the raw message. The
            // reference ties a reported failure to this line.
            val failure = GoogleCredentialErrors.failure(error.type, error.message)
            Log.w(
                "EnglishOpenJobGoogle",
                "code=${failure.code} type=${error.type} reference=${failure.traceId}"
            )
            throw failure
        } catch (_: GoogleIdTokenParsingException) {
            throw AccountFailure(
                "Google devolvió una respuesta que no pudimos verificar. Vuelve a intentarlo.",
                "GOOGLE_INVALID_RESPONSE"
            )
        }
    }
}
