// Stand-in for the maker's auth and guest services: accounts, email codes, JWT sessions, sealed
// credential fields, profile, preferences, access records and account deletion.
package com.caldelia.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

internal const val APPLICATION = "englishopenjob"
internal const val CLIENT_ID = "englishopenjob-android"
// The kid of src/main/resources/credential-encryption-public.json, the public half of the PEM key.
private const val KEY_ID = "local-credentials-1"
private val THEMES = setOf("forest", "ocean", "lavender", "coral", "night", "amber", "mint", "rose", "indigo")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

internal class Account(val id: Long, val email: String, var displayName: String, var password: String) {
    var verified = false
    var phone: String? = null
    var theme = "forest"
    var deleted: Instant? = null
    val accessRecords = ArrayDeque<JsonObject>()
}

internal class Session(val id: String, val account: Account, var refreshHash: String, var revoked: Boolean = false)
private class Code(val value: String, val expires: Instant, var attempts: Int = 0)
private class Deletion(val id: String, val account: Account, val code: Code)
internal class Guest(val id: String, val installationId: String, val expires: Instant)

internal class Accounts(private val app: BackendServer, keyFile: File) {
    private val privateKey: PrivateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(
        Base64.getMimeDecoder().decode(keyFile.readText().lines().filterNot { it.startsWith("-----") }.joinToString(""))))
    private val secret = ByteArray(32).also(app.random::nextBytes)
    private val byEmail = mutableMapOf<String, Account>()
    private val sessions = mutableMapOf<String, Session>()
    private val codes = mutableMapOf<String, Code>()
    private val deletions = mutableMapOf<String, Deletion>()
    private val guests = mutableMapOf<String, Guest>()
    private val seenJti = mutableMapOf<String, Instant>()
    val lastCodes = mutableMapOf<String, String>()

    init {
        app.route("POST", "/login/v1/auth/register") { register(it) }
        app.route("POST", "/login/v1/auth/email/confirm") { call ->
            clientId(call)
            val account = accountOf(call.body)?.takeIf { it.deleted == null }
            checkCode("confirm", call.string("email"), call.string("code"))
            if (account != null && !account.verified) {
                account.verified = true
                app.services.notify(account.id, "Bienvenida", "Tu correo está confirmado. Empieza tu primera lección.", "home")
            }
            mapOf("status" to "CONFIRMED")
        }
        app.route("POST", "/login/v1/auth/email/request") { call ->
            clientId(call)
            accountOf(call.body)?.takeIf { !it.verified && it.deleted == null }?.let { send("confirm", it.email) }
            Reply(202, mapOf("status" to "SENT"))
        }
        app.route("POST", "/login/v1/auth/login") { call ->
            val fields = unseal(call, "/v1/auth/login")
            val account = accountOf(fields)
            if (account == null || account.deleted != null || !passwordMatches(account.password, fields.string("password"))) {
                throw ApiError(401, "INVALID_CREDENTIALS", "El correo o la contraseña no son correctos.")
            }
            if (!account.verified) throw ApiError(403, "EMAIL_NOT_VERIFIED", "Confirma tu correo antes de iniciar sesión.")
            open(account)
        }
        app.route("POST", "/login/v1/auth/refresh") { call ->
            clientId(call)
            val hash = sha256(call.string("refreshToken"))
            val session = sessions.values.firstOrNull { it.refreshHash == hash && !it.revoked && it.account.deleted == null }
                ?: throw ApiError(401, "UNAUTHORIZED", "La sesión ya no es válida. Inicia sesión de nuevo.")
            val refresh = app.token()
            session.refreshHash = sha256(refresh)
            mapOf("accessToken" to jwt(session), "refreshToken" to refresh)
        }
        app.route("POST", "/login/v1/auth/password/request") { call ->
            clientId(call)
            accountOf(call.body)?.takeIf { it.deleted == null }?.let { send("reset", it.email) }
            Reply(202, mapOf("status" to "SENT"))
        }
        app.route("POST", "/login/v1/auth/password(/reset|-reset)") { call ->
            val fields = unseal(call, "/v1/auth/password/reset")
            val password = fields.string("password")
            requireValid(password.length in 12..72, "La contraseña necesita de 12 a 72 caracteres.")
            checkCode("reset", fields.string("email"), fields.string("code"))
            val account = accountOf(fields) ?: throw ApiError(422, "INVALID_CODE", "El código no es válido.")
            account.password = hashPassword(password)
            sessions.values.filter { it.account == account }.forEach { it.revoked = true }
            mapOf("status" to "RESET")
        }
        app.route("GET", "/login/v1/auth/google/challenge") { call ->
            requireValid(call.query["clientId"] == CLIENT_ID, "Cliente desconocido.")
            mapOf("clientId" to "local-google-sign-in.apps.invalid", "nonce" to app.token(24))
        }
        app.route("POST", "/login/v1/auth/google") {
            throw ApiError(503, "PROVIDER_UNAVAILABLE", "El acceso con Google no está conectado a este servidor.")
        }
        app.route("GET", "/login/v1/account/profile") { call -> profile(authenticate(call)) }
        app.route("POST", "/login/v1/account/contact") { call ->
            val account = authenticate(call)
            val phone = call.string("phone").trim()
            requireValid(phone.matches(Regex("\\+?[0-9][0-9 ()-]{5,19}")), "El teléfono no es válido.")
            account.phone = phone
            profile(account)
        }
        app.route("POST", "/login/v1/account/access-context") { call ->
            val account = authenticate(call)
            requireValid(call.string("platform") == "android" && call.string("event") == "SCREEN" && call.string("screen").length in 1..120, "El registro de acceso no es válido.")
            account.accessRecords.addLast(call.body.deepCopy().apply { addProperty("recordedAt", app.now().toString()) })
            while (account.accessRecords.size > 100) account.accessRecords.removeFirst()
            Reply(202, mapOf("recorded" to account.accessRecords.size))
        }
        app.route("GET", "/login/v1/account/deletion/scope") { call ->
            authenticate(call)
            mapOf(
                "application" to APPLICATION, "gracePeriodDays" to 30,
                "deletedData" to listOf("Perfil y preferencias", "Progreso sincronizado", "Liga y referidos", "Notificaciones y dispositivos"),
                "retainedData" to listOf("Registros de facturación exigidos por ley"),
                "billingPrerequisite" to "Cancela cualquier suscripción activa antes de eliminar la cuenta.",
            )
        }
        app.route("POST", "/login/v1/account/deletion/requests") { call ->
            val account = authenticate(call)
            val code = Code(app.digits(4), app.now().plus(Duration.ofMinutes(15)))
            val id = UUID.randomUUID().toString()
            deletions[id] = Deletion(id, account, code)
            remember(account.email, code.value, "account deletion")
            mapOf("requestId" to id, "application" to APPLICATION, "expiresAt" to code.expires.toString(), "gracePeriodDays" to 30)
        }
        app.route("POST", "/login/v1/account/deletion/requests/([0-9a-f-]{36})/confirm") { call ->
            val account = authenticate(call)
            val request = deletions[call.params[0]]?.takeIf { it.account == account }
                ?: throw ApiError(404, "NOT_FOUND", "No existe esa solicitud de eliminación.")
            requireValid(call.body.get("acknowledged")?.asBoolean == true, "Debes confirmar que entiendes la eliminación.")
            verify(request.code, call.string("code"))
            deletions.remove(request.id)
            account.deleted = app.now()
            sessions.values.filter { it.account == account }.forEach { it.revoked = true }
            mapOf("requestId" to request.id, "purgeAt" to app.now().plus(Duration.ofDays(30)).toString(), "gracePeriodDays" to 30)
        }
        app.route("POST", "/login/v1/account/logout") { call ->
            session(call).revoked = true
            mapOf("status" to "SIGNED_OUT")
        }
        app.route("POST", "/login/v1/guest/sessions") { call ->
            requireValid(call.string("applicationId") == APPLICATION, "Aplicación desconocida.")
            val installation = runCatching { UUID.fromString(call.string("installationId")).toString() }.getOrNull()
            requireValid(installation != null, "installationId debe ser un UUID.")
            val token = app.token()
            val guest = Guest(UUID.randomUUID().toString(), installation!!, app.now().plus(Duration.ofDays(30)))
            guests.entries.removeIf { it.value.installationId == installation }
            guests[sha256(token)] = guest
            Reply(201, mapOf("token" to token, "expiresAt" to guest.expires.toString()))
        }
        app.route("GET", "/api/account/preferences") { call -> preferences(authenticate(call)) }
        app.route("PUT", "/api/account/preferences") { call ->
            val account = authenticate(call)
            val name = call.string("displayName").trim()
            val theme = call.string("theme")
            requireValid(name.length in 1..60 && theme in THEMES, "El nombre o el tema no son válidos.")
            account.displayName = name; account.theme = theme
            preferences(account)
        }
    }

    private fun register(call: Call): Any {
        val fields = unseal(call, "/v1/auth/register")
        val email = fields.string("email").trim().lowercase()
        val password = fields.string("password")
        val name = fields.string("displayName").trim()
        requireValid(email.matches(EMAIL) && email.length <= 254, "El correo no es válido.")
        requireValid(password.length in 12..72, "La contraseña necesita de 12 a 72 caracteres.")
        requireValid(name.length in 1..60, "El nombre necesita de 1 a 60 caracteres.")
        val existing = byEmail[email]
        if (existing != null && (existing.verified || existing.deleted != null)) throw ApiError(409, "EMAIL_IN_USE", "Ese correo ya tiene una cuenta.")
        val account = existing?.apply { displayName = name; this.password = hashPassword(password) }
            ?: Account(byEmail.size + 1L, email, name, hashPassword(password)).also { byEmail[email] = it }
        send("confirm", email)
        return Reply(201, mapOf("status" to "CONFIRMATION_SENT"))
    }

    private fun open(account: Account): Map<String, String> {
        val refresh = app.token()
        val session = Session(UUID.randomUUID().toString(), account, sha256(refresh))
        sessions[session.id] = session
        return mapOf("accessToken" to jwt(session), "refreshToken" to refresh)
    }

    private fun profile(account: Account) = mapOf(
        "id" to account.id.toString(), "email" to account.email, "displayName" to account.displayName,
        "emailVerified" to account.verified, "googleLinked" to false, "phone" to account.phone,
    )

    /** The account of the request's email field, whatever its case or surrounding spaces. */
    private fun accountOf(fields: JsonObject) = byEmail[fields.string("email").trim().lowercase()]

    private fun preferences(account: Account) = mapOf("id" to account.id.toString(), "displayName" to account.displayName, "theme" to account.theme)

    private fun clientId(call: Call) = requireValid(call.body.get("clientId")?.asString == CLIENT_ID, "Cliente desconocido.")

    private fun send(kind: String, email: String) {
        val code = Code(app.digits(6), app.now().plus(Duration.ofMinutes(30)))
        codes["$kind:$email"] = code
        remember(email, code.value, if (kind == "confirm") "email confirmation" else "password reset")
    }

    private fun remember(email: String, code: String, purpose: String) {
        lastCodes[email] = code
        println("[backend] $purpose code for $email: $code")
    }

    private fun checkCode(kind: String, email: String, value: String) {
        val key = "$kind:${email.trim().lowercase()}"
        verify(codes[key] ?: throw ApiError(422, "INVALID_CODE", "El código no es válido."), value)
        codes.remove(key)
    }

    private fun verify(code: Code, value: String) {
        if (code.expires < app.now() || code.attempts >= 5) throw ApiError(410, "CODE_EXPIRED", "El código venció. Pide uno nuevo.")
        if (!MessageDigest.isEqual(code.value.toByteArray(), value.trim().toByteArray())) {
            code.attempts++
            throw ApiError(422, "INVALID_CODE", "El código no es válido.")
        }
    }

    /** Opens the sealed credential fields of [call]'s body; clientId stays in clear. */
    private fun unseal(call: Call, operation: String): JsonObject {
        clientId(call)
        val names = call.body.keySet().filterNot { it == "clientId" }.sorted()
        requireValid(names.isNotEmpty() && names.size <= 16, "Faltan los campos de la credencial.")
        val now = app.now()
        seenJti.entries.removeIf { it.value < now }
        val jtis = mutableSetOf<String>()
        val fields = JsonObject()
        names.forEach { name ->
            val claims = runCatching { decrypt(call.string(name)) }.getOrNull()
                ?: throw ApiError(400, "SEALED_FIELD_INVALID", "El campo $name no llegó cifrado con la clave de credenciales.")
            val issued = claims.get("iat")?.asLong ?: 0
            val listed = claims.getAsJsonArray("fields")?.map { it.asString }
            val body = claims.getAsJsonObject("body")
            if (claims.get("path")?.asString != operation || claims.get("clientId")?.asString != CLIENT_ID || listed != names ||
                Math.abs(now.epochSecond - issued) > 300 || body == null || body.keySet() != setOf(name)) {
                throw ApiError(400, "SEALED_FIELD_INVALID", "El campo $name se cifró para otra solicitud.")
            }
            jtis += claims.get("jti").asString
            fields.add(name, body.get(name))
        }
        if (jtis.size != 1 || jtis.single() in seenJti) throw ApiError(400, "SEALED_FIELD_INVALID", "Los campos cifrados ya se usaron.")
        seenJti[jtis.single()] = now.plusSeconds(600)
        return fields
    }

    private fun decrypt(jwe: String): JsonObject {
        val decoder = Base64.getUrlDecoder()
        val parts = jwe.split('.')
        require(parts.size == 5)
        val header = JsonParser.parseString(String(decoder.decode(parts[0]), Charsets.UTF_8)).asJsonObject
        require(header["alg"].asString == "RSA-OAEP-256" && header["enc"].asString == "A256GCM" && header["kid"].asString == KEY_ID)
        val cek = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
            init(Cipher.DECRYPT_MODE, privateKey, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        }.doFinal(decoder.decode(parts[1]))
        val plain = Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(cek, "AES"), GCMParameterSpec(128, decoder.decode(parts[2])))
            updateAAD(parts[0].toByteArray(Charsets.US_ASCII))
            doFinal(decoder.decode(parts[3]) + decoder.decode(parts[4]))
        }
        return JsonParser.parseString(String(plain, Charsets.UTF_8)).asJsonObject
    }

    private fun hashPassword(password: String): String {
        val salt = ByteArray(16).also(app.random::nextBytes)
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(password, salt))
    }

    private fun passwordMatches(stored: String, password: String): Boolean {
        val (salt, hash) = stored.split(':').map(Base64.getDecoder()::decode)
        return MessageDigest.isEqual(hash, pbkdf2(password, salt))
    }

    private fun pbkdf2(password: String, salt: ByteArray) =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded

    private fun jwt(session: Session): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val issued = app.now().epochSecond
        val claims = JsonObject().apply {
            addProperty("sub", session.account.id.toString()); addProperty("sid", session.id)
            addProperty("iat", issued); addProperty("exp", issued + 900)
            addProperty("app_id", APPLICATION); addProperty("client_id", CLIENT_ID); add("roles", JsonArray())
        }
        val unsigned = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + encoder.encodeToString(claims.toString().toByteArray())
        return unsigned + "." + encoder.encodeToString(sign(unsigned))
    }

    private fun sign(value: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(secret, "HmacSHA256")); doFinal(value.toByteArray()) }

    /** The live session of the call's bearer token, or 401. */
    fun session(call: Call): Session {
        val unauthorized = ApiError(401, "UNAUTHORIZED", "Inicia sesión de nuevo.")
        val token = call.header("Authorization")?.removePrefix("Bearer ") ?: throw unauthorized
        val parts = token.split('.')
        if (parts.size != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull())) throw unauthorized
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)).asJsonObject
        if (claims["exp"].asLong < app.now().epochSecond) throw unauthorized
        return sessions[claims["sid"].asString]?.takeIf { !it.revoked && it.account.deleted == null } ?: throw unauthorized
    }

    fun authenticate(call: Call): Account = session(call).account

    /** The guest session of [token], or 401 GUEST_SESSION. */
    fun guest(token: String?): Guest =
        token?.let { guests[sha256(it)] }?.takeIf { it.expires > app.now() }
            ?: throw ApiError(401, "GUEST_SESSION", "La sesión de invitado no es válida. Registra el dispositivo de nuevo.")
}
