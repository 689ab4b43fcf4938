/*
 * Runs one remote call for the account repository and returns the response body. A 401 on an
 * authenticated call, with a refresh value stored, refreshes the token and repeats the call once.
 */
package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.data.network.RemoteService
import com.caldelia.englishopenjob.data.network.remoteFailure
import java.util.UUID

internal suspend fun HttpAccountRepository.request(
    authenticated: Boolean,
    expectedOwner: String?,
    path: String,
    method: String,
    body: Any?,
    key: String?,
    service: RemoteService,
    guestToken: String? = null,
): String {
    // Both attempts and any thrown failure share this one id.
    val id = UUID.randomUUID().toString()
    var requestToken = if (authenticated) accessToken() else null
    requireOwner(requestToken, expectedOwner)
    var (status, response, headers) = execute(path, method, body, key, service, requestToken, id, guestToken)
    if (authenticated && status == 401 && store.readRefresh() != null) {
        requestToken = refresh(requestToken.orEmpty())
        // The refreshed token is checked against the expected owner before it is used.
        requireOwner(requestToken, expectedOwner)
        val repeated = execute(path, method, body, key, service, requestToken, id, guestToken)
        status = repeated.first
        response = repeated.second
        headers = repeated.third
    }
    if (status >= 400) {
        // Expiry is signalled only for AUTH, and only when clearIfAccess reports that it cleared
        // the token this call used.
        if (
            status == 401 &&
            authenticated &&
            service == RemoteService.AUTH &&
            store.clearIfAccess(requestToken)
        ) {
            expired.tryEmit(Unit)
        }
        throw remoteFailure(status, response, service, id, headers)
    }
    return response
}
