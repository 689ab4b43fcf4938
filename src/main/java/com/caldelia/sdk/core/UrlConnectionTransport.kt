package com.caldelia.sdk.core

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The one transport of the sdk and the app, on HttpURLConnection.
 *
 * When the system property `caldelia.http.origin` is set (for example `http://127.0.0.1:8080`),
 * scheme, host and port of every URL are replaced by it, keeping path and query; unset, URLs go out
 * as written.
 */
class UrlConnectionTransport : HttpTransport {
    override suspend fun execute(call: HttpCall): HttpReply = withContext(Dispatchers.IO) {
        val url = System.getProperty("caldelia.http.origin")
            ?.let { call.url.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]+"), it.trimEnd('/')) }
            ?: call.url
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = call.method
            connection.connectTimeout = call.connectTimeoutMs
            connection.readTimeout = call.readTimeoutMs
            connection.instanceFollowRedirects = false
            call.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (call.body != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.doOutput = true
                connection.outputStream.use { it.write(call.body.toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val body = stream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
            // The status line comes under a null name and is left out.
            HttpReply(status, body, buildMap { connection.headerFields.forEach { (name, values) -> if (name != null) put(name, values) } })
        } finally {
            connection.disconnect()
        }
    }
}
