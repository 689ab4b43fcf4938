package com.caldelia.sdk.core

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

private val gson = Gson()

/** [base] without its trailing slashes, then [path]. */
fun endpoint(base: String, path: String): String = base.trimEnd('/') + path

/** A JSON object from pairs; JsonElement values go in as they are, null as JSON null. */
fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (name, value) -> add(name, value as? JsonElement ?: gson.toJsonTree(value)) }
}

/**
 * The body of a 2xx reply as an object (a blank body is `{}`); any other status throws [CoreFailure]
 * with the service's `code`, `message` and `traceId` where the body has them.
 */
fun parse(reply: HttpReply): JsonObject {
    val body = runCatching { JsonParser.parseString(reply.body.ifBlank { "{}" }).asJsonObject }.getOrNull()
    if (reply.status !in 200..299) {
        fun field(name: String) = runCatching { body?.get(name)?.asString }.getOrNull()?.takeIf { it.isNotBlank() }
        throw CoreFailure(reply.status, field("code") ?: "HTTP_${reply.status}",
            field("message") ?: "No se pudo completar la solicitud.", field("traceId"))
    }
    return body ?: throw CoreFailure(reply.status, "INVALID_RESPONSE", "Respuesta no válida del servidor.")
}
