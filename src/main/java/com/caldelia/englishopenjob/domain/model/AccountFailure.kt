/*
 * Runtime exception carrying a failure code and optional trace id beside its message.
 */
package com.caldelia.englishopenjob.domain.model

class AccountFailure(message: String, val code: String, val traceId: String? = null) : RuntimeException(message)
