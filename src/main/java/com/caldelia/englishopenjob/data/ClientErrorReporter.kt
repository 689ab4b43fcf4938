/*
 * Forwards error captures, user suggestions and shutdown to one SDK ErrorReporter. That reporter
 * is built from the given endpoint, identity and access suppliers and build flags, plus a fixed
 * product name. technicalEvent delegates to the SDK's static builder without creating a reporter.
 */
package com.caldelia.englishopenjob.data

import com.caldelia.sdk.core.ErrorReporter

/** Thin wrapper over the SDK [ErrorReporter] that supplies the product identity. */
class ClientErrorReporter(
    baseUrl: String,
    identity: () -> String?,
    access: suspend () -> String?,
    production: Boolean,
    release: String,
) {
    private val reporter = ErrorReporter(baseUrl, identity, access, production, release, "englishopenjob")

    fun capture(failure: Throwable) = reporter.capture(failure)

    suspend fun suggest(id: String, occurredAt: String, message: String): Boolean =
        reporter.submitSuggestion(id, occurredAt, message)

    fun close() = reporter.close()

    companion object {
        internal fun technicalEvent(failure: Throwable, production: Boolean, release: String): Map<String, Any> =
            ErrorReporter.technicalEvent(failure, production, release)
    }
}
