package com.caldelia.sdk.security

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Returns 64 lowercase hex characters: the SHA-256 of the UTF-8 bytes.
 */
fun digestName(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * AES-GCM with a 128-bit tag under the key that [key] gives; output is the 12-byte IV, then
 * ciphertext and tag. The cipher picks the IV, as Keystore keys require.
 */
class AesGcm(private val key: () -> SecretKey) {
    fun encrypt(plain: ByteArray, context: ByteArray): ByteArray = Cipher.getInstance(TRANSFORMATION).run {
        init(Cipher.ENCRYPT_MODE, key())
        updateAAD(context)
        iv + doFinal(plain)
    }

    fun decrypt(ivAndCiphertext: ByteArray, context: ByteArray): ByteArray = open(ivAndCiphertext, context)

    /** Values written before the context binding: no associated data. */
    fun decryptLegacy(ivAndCiphertext: ByteArray): ByteArray = open(ivAndCiphertext, null)

    private fun open(data: ByteArray, context: ByteArray?): ByteArray = Cipher.getInstance(TRANSFORMATION).run {
        require(data.size >= IV_BYTES + 16)
        init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, data, 0, IV_BYTES))
        context?.let(::updateAAD)
        doFinal(data, IV_BYTES, data.size - IV_BYTES)
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
    }
}
