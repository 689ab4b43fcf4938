package com.caldelia.sdk.core

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Sends technical failures (POST `<baseUrl>/events`) and user suggestions (POST
 * `<baseUrl>/suggestions`) to the error collector, with the account's bearer token when a session
 * exists. Exception messages are never sent: they may hold what the user typed.
 */
class ErrorReporter(
    private val baseUrl: String,
    private val identity: () -> String?,
    private val access: suspend () -> String?,
    private val production: Boolean,
    private val release: String,
    private val product: String,
    private val http: HttpTransport = UrlConnectionTransport(),
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Fire and forget: a report that cannot be sent is dropped. */
    fun capture(failure: Throwable) {
        val event = technicalEvent(failure, production, release) + mapOf("product" to product)
        val user = runCatching { identity() }.getOrNull()
        scope.launch { runCatching { post("/events", event + listOfNotNull(user?.let { "userId" to it })) } }
    }

    /** True when the collector accepted the suggestion. */
    suspend fun submitSuggestion(id: String, occurredAt: String, message: String): Boolean =
        post("/suggestions", mapOf("id" to id, "occurredAt" to occurredAt, "message" to message,
            "product" to product, "release" to release)) in 200..299

    fun close() = scope.cancel()

    private suspend fun post(path: String, body: Map<String, Any>): Int {
        // Without a usable session the report still goes out, only unauthenticated.
        val token = try { access() } catch (cancelled: CancellationException) { throw cancelled } catch (_: Exception) { null }
        val trace = UUID.randomUUID().toString()
        val headers = buildMap {
            put("X-Trace-Id", trace)
            token?.let { put("Authorization", "Bearer $it") }
        }
        return http.execute(HttpCall(endpoint(baseUrl, path), "POST",
            json(*body.map { it.key to it.value }.toTypedArray()).toString(), headers)).status
    }

    companion object {
        /** The exception's class and stack, its causes' classes, and the build; no message. */
        fun technicalEvent(failure: Throwable, production: Boolean, release: String): Map<String, Any> = mapOf(
            "type" to failure.javaClass.name,
            "stack" to failure.stackTrace.take(40).map { it.toString() },
            "causes" to generateSequence(failure.cause) { it.cause }.take(8).map { it.javaClass.name }.toList(),
            "production" to production,
            "release" to release,
        )
    }
}
