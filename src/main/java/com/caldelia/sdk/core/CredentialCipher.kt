/*
 * Encrypts login, register and password-reset request bodies field by field as compact JWE
 * strings, using an RSA public key first read from a bundled JSON resource. seal resolves the
 * canonical operation through operation and parses the configured key into cached on first use. It
 * then replaces each field other than clientId with its own token, whose plaintext binds the
 * timestamp, a shared jti, the operation and the full sorted field list. configurePublicKey
 * validates a replacement key before storing it and clearing cached, so the next seal parses the
 * new key.
 */
package com.caldelia.sdk.core

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigInteger
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

internal object CredentialCipher {
    private val random = SecureRandom(); private val encoder = Base64.getUrlEncoder().withoutPadding(); private val decoder = Base64.getUrlDecoder()
    /**
     * Pairs the kid with the key parsed from configured. A null value makes the next seal parse it
     * again.
     */
    @Volatile private var cached: Pair<String, RSAPublicKey>? = null
    /**
     * Read during object initialization. A missing resource throws, so any first use of the object
     * fails.
     */
    @Volatile private var configured = CredentialCipher::class.java.getResourceAsStream("/credential-encryption-public.json")?.use { String(it.readBytes(), Charsets.UTF_8) } ?: throw IllegalArgumentException("Falta la publica RSA del SDK")

    @Synchronized
    fun configurePublicKey(jwk: String) {
        // Parsing first means an invalid JWK throws before configured or cached changes.
        parsePublic(jwk); configured = jwk; cached = null
    }

    private fun parsePublic(jwk: String): Pair<String, RSAPublicKey> {
        val root = JsonParser.parseString(jwk).asJsonObject
        // Accepts only an RSA encryption key for RSA-OAEP-256, and rejects any JWK carrying the
        // private members d, p or q.
        require(root["kty"]?.asString == "RSA" && root["use"]?.asString == "enc" && root["alg"]?.asString == "RSA-OAEP-256" && !root.has("d") && !root.has("p") && !root.has("q")) { "Solo se admite la publica de Auth" }
        val modulus = BigInteger(1, decoder.decode(root["n"].asString))
        // Rejects moduli shorter than 2048 bits.
        require(modulus.bitLength() >= 2048)
        val key = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(modulus, BigInteger(1, decoder.decode(root["e"].asString)))) as RSAPublicKey
        val keyId = root["kid"].asString
        require(keyId.isNotBlank() && keyId.length <= 128)
        return keyId to key
    }

    fun operation(path: String) = when {
        // The query string is stripped before matching, so "/api/password-reset?x=1" maps to
        // "/v1/auth/password/reset".
        path.substringBefore('?').let { it.endsWith("/password/reset") || it.endsWith("/password-reset") } -> "/v1/auth/password/reset"
        path.substringBefore('?').endsWith("/login") -> "/v1/auth/login"
        path.substringBefore('?').endsWith("/register") -> "/v1/auth/register"
        else -> null
    }

    // Each credential field is encrypted on its own as a compact JWE (RSA-OAEP-256 + A256GCM).
    fun seal(path: String, body: String): String {
        // Paths that match no operation pass the body through unchanged.
        val operation = operation(path) ?: return body
        val source = JsonParser.parseString(body).asJsonObject
        // Sorting keeps the field list identical in every token of one body.
        val fields = source.keySet().filterNot { it == "clientId" }.sorted()
        // Requires between 1 and 16 fields besides clientId, and none may be named payload.
        require(fields.isNotEmpty() && fields.size <= 16 && !fields.contains("payload"))
        val (keyId, publicKey) = cached ?: parsePublic(configured).also { cached = it }
        val header = json("alg" to "RSA-OAEP-256", "enc" to "A256GCM", "typ" to "caldelia-credential-fields+jwe", "kid" to keyId).toString().toByteArray(Charsets.UTF_8)
        val encodedHeader = encoder.encodeToString(header)
        val issuedAt = System.currentTimeMillis() / 1000
        val jti = UUID.randomUUID().toString()
        // clientId is copied in clear and must be a JSON string. The serialized result must not
        // exceed 16 KiB.
        return JsonObject().also { out -> source.get("clientId")?.also { require(it.isJsonPrimitive && it.asJsonPrimitive.isString); out.add("clientId", it) }; fields.forEach { field ->
            val plaintext = json("iat" to issuedAt, "jti" to jti, "path" to operation, "fields" to Gson().toJsonTree(fields), "clientId" to source.get("clientId"), "body" to json(field to source.get(field))).toString().toByteArray(Charsets.UTF_8)
            // Each field gets a fresh 32-byte content key and its own RSA-wrapped copy.
            val cek = ByteArray(32).also(random::nextBytes)
            val wrapped = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply { init(Cipher.ENCRYPT_MODE, publicKey, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)) }.doFinal(cek)
            val iv = ByteArray(12).also(random::nextBytes)
            // The content key is zeroed once the cipher is initialized, and the encoded header is
            // authenticated as AAD.
            val encrypted = Cipher.getInstance("AES/GCM/NoPadding").run { init(Cipher.ENCRYPT_MODE, SecretKeySpec(cek, "AES"), GCMParameterSpec(128, iv)); cek.fill(0.toByte()); updateAAD(encodedHeader.toByteArray(Charsets.US_ASCII)); doFinal(plaintext) }
            // GCM appends a 16-byte tag, which is split off to form the five dot-separated parts:
            // header, wrapped key, IV, ciphertext and tag.
            out.addProperty(field, listOf(encodedHeader, encoder.encodeToString(wrapped), encoder.encodeToString(iv), encoder.encodeToString(encrypted.copyOfRange(0, encrypted.size - 16)), encoder.encodeToString(encrypted.copyOfRange(encrypted.size - 16, encrypted.size))).joinToString("."))
        } }.toString().also { require(it.toByteArray(Charsets.UTF_8).size <= 16 * 1024) }
    }
}
