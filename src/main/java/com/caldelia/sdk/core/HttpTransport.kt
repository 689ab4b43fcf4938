package com.caldelia.sdk.core

/**
 * Sends an [HttpCall]. An HTTP status never throws; only a failed exchange (DNS, connect, I/O) does.
 */
interface HttpTransport {
    suspend fun execute(call: HttpCall): HttpReply
}
