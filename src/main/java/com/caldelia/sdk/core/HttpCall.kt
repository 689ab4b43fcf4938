package com.caldelia.sdk.core

/**
 * One HTTP exchange as the sdk sends it; a null body sends no payload.
 */
data class HttpCall(
    val url: String,
    val method: String,
    val body: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val connectTimeoutMs: Int = 4_000,
    val readTimeoutMs: Int = 22_000,
)

/**
 * What the server answered, whatever the status: the body of an error reply is read too.
 */
data class HttpReply(val status: Int, val body: String, val headers: Map<String, List<String>>)
