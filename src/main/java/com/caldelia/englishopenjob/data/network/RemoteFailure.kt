/*
 * Converts a failed HTTP response into an AccountFailure, preferring fields from a JSON body and
 * falling back to status-based defaults.
 */
package com.caldelia.englishopenjob.data.network

import com.google.gson.JsonParser
import com.caldelia.englishopenjob.domain.model.AccountFailure

fun remoteFailure(
    status: Int,
    body: String,
    service: RemoteService,
    requestId: String,
    headers: Map<String, List<String>> = emptyMap()
): AccountFailure {
    // A body that is not a JSON object leaves json null, so every field lookup below returns null.
    val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
    // Non-string, blank or missing fields count as absent.
    fun field(name: String) = runCatching { json?.get(name)?.asString }.getOrNull()
        ?.trim()?.takeIf { it.isNotEmpty() }
    fun header(name: String) = headers.entries
        .firstOrNull { it.key.equals(name, ignoreCase = true) }
        ?.value
        ?.firstOrNull()
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
    // A 401 ignores any code in the body; otherwise e.g. a 503 with no code gives HTTP_503.
    val code = if (status == 401) {
        if (service == RemoteService.AUTH) "UNAUTHORIZED" else "RESOURCE_UNAUTHORIZED"
    } else {
        field("code") ?: "HTTP_$status"
    }
    val message = field("message") ?: field("detail") ?: when {
        status == 401 -> "El servidor no pudo validar tu sesión."
        status >= 500 -> "El servicio no está disponible temporalmente."
        else -> "No se pudo completar la solicitud."
    }
    // Trace id order: body traceId, body requestId, X-Trace-Id, X-Request-Id headers in any case,
    // then the caller's requestId.
    return AccountFailure(message, code, field("traceId") ?: field("requestId")
        ?: header("X-Trace-Id") ?: header("X-Request-Id") ?: requestId)
}
