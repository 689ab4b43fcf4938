/*
 * Adapts the shared guest registration to this app by supplying its identifiers and a per-install
 * UUID, and forwards token lookup, registration and renewal to it.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import com.caldelia.sdk.core.GuestCredential
import java.util.UUID
import com.caldelia.sdk.core.guest.GuestRegistration as SharedGuestRegistration

class GuestRegistration(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("brio", Context.MODE_PRIVATE)
    private val shared = SharedGuestRegistration(
        context = context,
        applicationId = "englishopenjob",
        source = "englishopenjob-android",
        endpoint = "https://api.appmaker.example/login",
        installationId = {
            val key = "guest.installation"
            val stored = preferences.getString(key, null)
                ?: UUID.randomUUID().toString().also { check(preferences.edit().putString(key, it).commit()) }
            UUID.fromString(stored)
        },
    )

    suspend fun cachedToken(): String? = shared.cachedToken()
    suspend fun register(): GuestCredential = shared.require()
    suspend fun renewRejected(token: String): GuestCredential = shared.renewRejected(token)
}
