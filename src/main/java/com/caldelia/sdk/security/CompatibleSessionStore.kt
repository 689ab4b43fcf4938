/*
 * Keeps the access token, refresh token and profile as one serialized map under "session" in the
 * target store, and moves values from the older preference file into it. Each public method loads
 * the map through values(), edits it and writes the whole map back with persist(), holding the
 * object's lock. The first load that finds no stored map decrypts the old entries, stores them and
 * empties the old file, so later loads read only the target.
 */
package com.caldelia.sdk.security

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

open class CompatibleSessionStore(context: Context, product: String, preferences: String, legacyAlias: String, private val target: ValueStore = SecureValues(context, DataScope(product, "session")), private val legacy: AesGcm = AesGcm(AndroidKeys(legacyAlias)::key)) {
    private val old = context.getSharedPreferences(preferences, Context.MODE_PRIVATE)
    /**
     * Returns null when the token entry is absent; the IV is placed before the ciphertext because
     * AesGcm reads the first 12 bytes as the IV.
     */
    private fun legacy(prefix: String): String? {
        val token = old.getString("${prefix}token", null) ?: return null
        val iv = old.getString("${prefix}iv", null) ?: throw IllegalStateException("Sesión anterior incompleta")
        return String(legacy.decryptLegacy(Base64.decode(iv, Base64.NO_WRAP) + Base64.decode(token, Base64.NO_WRAP)))
    }
    // Migrates the old preference-based session into the target store on first access
    private fun values(): MutableMap<String, String> {
        target.get("session")?.let { return decode(it).toMutableMap() }
        val migrated = mutableMapOf<String, String>()
        (legacy("access_") ?: legacy(""))?.let { migrated["access"] = it }
        legacy("refresh_")?.let { migrated["refresh"] = it }
        legacy("profile_")?.let { migrated["profile"] = it }
        persist(migrated)
        // Clearing runs only after persist succeeds, so a failed write leaves the old values for
        // the next attempt; check throws if the commit fails.
        check(old.edit().clear().commit())
        return migrated
    }
    private fun decode(encoded: String): MutableMap<String, String> = DataInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))).use { input ->
        val count = input.readInt()
        // Only the three session keys are ever written, so a larger count is rejected.
        require(count in 0..3)
        val out = mutableMapOf<String, String>()
        repeat(count) { out[input.readUTF()] = input.readUTF() }
        out
    }
    private fun persist(values: Map<String, String>) {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { output -> output.writeInt(values.size); values.forEach { output.writeUTF(it.key); output.writeUTF(it.value) } }
        target.put("session", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
    }
    /**
     * A null refresh token removes any stored one rather than keeping it.
     */
    @Synchronized fun save(token: String, refreshToken: String? = null) { val values = values(); values["access"] = token; refreshToken?.let { values["refresh"] = it } ?: values.remove("refresh"); persist(values) }
    @Synchronized fun read(): String? = values()["access"]
    @Synchronized fun readRefresh(): String? = values()["refresh"]
    @Synchronized fun saveProfile(raw: String) { val values = values(); values["profile"] = raw; persist(values) }
    @Synchronized fun readProfile(): String? = values()["profile"]
    /**
     * The lock is reentrant, so the nested calls run in the same critical section, making the
     * check and the replacement atomic.
     */
    @Synchronized fun replaceTokens(expectedRefresh: String, access: String, refresh: String): Boolean { if (readRefresh() != expectedRefresh) return false; save(access, refresh); return true }
    @Synchronized fun clearIfRefresh(expectedRefresh: String): Boolean { if (readRefresh() != expectedRefresh) return false; clear(); return true }
    /**
     * A null expectation matches when no access token is stored.
     */
    @Synchronized fun clearIfAccess(expectedAccess: String?): Boolean { if (read() != expectedAccess) return false; clear(); return true }
    @Synchronized fun clear() { persist(emptyMap()); check(old.edit().clear().commit()) }
}
