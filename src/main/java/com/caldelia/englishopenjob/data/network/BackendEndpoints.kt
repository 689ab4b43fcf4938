/*
 * Turns a RemoteService and a path into a full URL, each service having its own base address.
 */
package com.caldelia.englishopenjob.data.network

class BackendEndpoints(
    private val auth: String,
    private val business: String,
    private val payments: String,
    private val notifications: String = "http://10.0.2.2:7073/api"
) {
    /**
     * The path is appended as given, so base B and "/x" yield "B/x"; payments and notifications
     * insert "/apps/englishopenjob" between them.
     */
    fun url(service: RemoteService, path: String): String {
        val base = when (service) {
            RemoteService.AUTH -> auth.trimEnd(*charArrayOf())
            RemoteService.BUSINESS -> business.trimEnd(*charArrayOf())
            RemoteService.PAYMENTS -> "${payments.trimEnd(*charArrayOf())}/apps/englishopenjob"
            RemoteService.NOTIFICATIONS -> "${notifications.trimEnd(*charArrayOf())}/apps/englishopenjob"
        }
        return base + path
    }
}
