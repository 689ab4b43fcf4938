/*
 * Stand-in for the app maker's backend (auth, business, payments, notifications, error reports
 * and guest registration), which cannot be reached from here. One small HTTP server on 127.0.0.1
 * answers the paths of every base the app uses, once the system property caldelia.http.origin
 * points the app's transport at it:
 *   /login/...                                   auth and guest sessions
 *   /api/...                                     business: preferences, progress, content, game, league, coach
 *   /pagos/api/apps/englishopenjob/...           payments: billing (always unpaid), ads, referrals
 *   /notificaciones/api/apps/englishopenjob/...  inbox, announcements, push devices
 *   /errores/...                                 error reports and suggestions
 * State is kept in memory. Content (catalog, game worlds, referral campaigns, ad placements, announcements) comes
 * from stubs/backend/content.json; the private half of the credential key is
 * stubs/backend/credential-private.pem. No mail is sent: codes are printed and kept for tests.
 * Start it alone: mvn -q compile exec:java -Dexec.mainClass=com.caldelia.stubs.backend.BackendServerKt [-Dexec.arguments=PORT]
 * (exec.args would also reach the build's own exec step; exec.arguments reaches only this one).
 */
package com.caldelia.stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ApiError(val status: Int, val code: String, message: String) : Exception(message)

/** What a handler may return instead of a JSON value. */
class Reply(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

class Call(private val exchange: HttpExchange, val params: List<String>, private val text: String, val trace: String) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    val body: JsonObject by lazy {
        if (text.isBlank()) JsonObject() else runCatching { JsonParser.parseString(text).asJsonObject }
            .getOrElse { throw ApiError(400, "BAD_REQUEST", "El cuerpo no es un objeto JSON.") }
    }
    fun string(name: String): String = body.string(name)
}

internal fun JsonObject.string(name: String): String =
    get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: throw ApiError(422, "VALIDATION_FAILED", "Falta el campo $name.")

private class Route(val method: String, val pattern: Regex, val handler: (Call) -> Any?)

class BackendServer private constructor(private val server: HttpServer, content: File) {
    val port: Int get() = server.address.port
    val origin: String get() = "http://127.0.0.1:$port"
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    internal val random = SecureRandom()
    internal val content: JsonObject = JsonParser.parseString(content.readText()).asJsonObject
    private val routes = mutableListOf<Route>()
    internal val accounts = Accounts(this, File(content.parentFile, "credential-private.pem"))
    internal val learning = Learning(this)
    internal val services = Services(this)

    /** The last code (email confirmation, password reset or account deletion) sent to [email]. */
    fun lastCode(email: String): String? = synchronized(this) { accounts.lastCodes[email.trim().lowercase()] }

    fun stop() {
        server.stop(0)
        (server.executor as? ExecutorService)?.shutdown()
    }

    internal fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        routes += Route(method, Regex(pattern), handler)
    }

    internal fun now(): Instant = Instant.now()
    internal fun token(bytes: Int = 32): String = ByteArray(bytes).also(random::nextBytes).let(Base64.getUrlEncoder().withoutPadding()::encodeToString)
    internal fun digits(count: Int): String = (1..count).joinToString("") { random.nextInt(10).toString() }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val trace = exchange.requestHeaders.getFirst("X-Trace-Id") ?: UUID.randomUUID().toString()
        val reply = try {
            val candidates = routes.filter { it.pattern.matches(path) }
            if (candidates.isEmpty()) throw ApiError(404, "NOT_FOUND", "No existe la ruta $path.")
            val route = candidates.firstOrNull { it.method == exchange.requestMethod }
                ?: throw ApiError(405, "METHOD_NOT_ALLOWED", "${exchange.requestMethod} no se admite en $path.")
            val params = route.pattern.matchEntire(path)!!.groupValues.drop(1)
            val call = Call(exchange, params, text, trace)
            when (val result = synchronized(this) { route.handler(call) }) {
                is Reply -> result
                else -> Reply(200, result ?: JsonObject())
            }
        } catch (error: Exception) {
            val failure = when (error) {
                is ApiError -> error
                // A field of the wrong JSON type (a word where a number goes) is the sender's fault.
                is NumberFormatException, is IllegalStateException, is UnsupportedOperationException, is ClassCastException ->
                    ApiError(422, "VALIDATION_FAILED", "Los datos enviados no son válidos.")
                else -> ApiError(500, "INTERNAL_ERROR", "El servidor falló.").also { error.printStackTrace() }
            }
            Reply(failure.status, buildMap {
                put("code", failure.code); put("message", failure.message); put("traceId", trace)
                if (failure.code == "INVALID_CREDENTIALS") put("error", "invalid_credentials")
            })
        }
        val bytes = when (val body = reply.body) {
            null -> ""
            is String, is JsonElement -> body.toString()
            else -> gson.toJson(body)
        }.toByteArray(Charsets.UTF_8)
        exchange.requestHeaders.getFirst("X-Trace-Id")?.let { exchange.responseHeaders.add("X-Trace-Id", it) }
        exchange.requestHeaders.getFirst("X-Request-Id")?.let { exchange.responseHeaders.add("X-Request-Id", it) }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        /** Starts the server on 127.0.0.1:[port] (0 picks a free port); [content] is the data file. */
        fun start(port: Int = 0, content: File = File("stubs/backend/content.json")): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val backend = BackendServer(http, content)
            http.createContext("/") { backend.handle(it) }
            http.executor = Executors.newFixedThreadPool(4) { Thread(it, "backend-stub").apply { isDaemon = true } }
            http.start()
            return backend
        }
    }
}

internal fun sha256(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

internal fun requireValid(condition: Boolean, message: String) {
    if (!condition) throw ApiError(422, "VALIDATION_FAILED", message)
}

fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toInt() ?: 0)
    println("Backend stand-in listening on ${server.origin} (set -Dcaldelia.http.origin=${server.origin})")
    Thread.currentThread().join()
}
