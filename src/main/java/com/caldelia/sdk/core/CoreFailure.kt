package com.caldelia.sdk.core

/**
 * A refusal from a Caldelia service: the HTTP status, the service's code and its trace id.
 */
class CoreFailure(val status: Int, val code: String, message: String, val traceId: String? = null) : Exception(message)
