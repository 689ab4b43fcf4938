package com.caldelia.sdk.core

/**
 * The sdk's own clients for one product: its [session] and the payments calls made with it, under
 * [paymentsUrl] (the payments base with `/apps/<product>`).
 */
class CoreClients(val session: AuthSession, private val http: HttpTransport, private val paymentsUrl: String) {
    suspend fun monetization() = call("GET", "/monetization")

    suspend fun rewardSession(placement: String) = call("POST", "/monetization/rewards/$placement")

    private suspend fun call(method: String, path: String) = parse(http.execute(
        HttpCall(endpoint(paymentsUrl, path), method, null, mapOf("Authorization" to "Bearer ${session.accessToken()}"))))
}
