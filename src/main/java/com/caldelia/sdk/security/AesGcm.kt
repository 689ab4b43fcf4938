package com.caldelia.sdk.security

import java.security.MessageDigest

/**
 * Returns 64 lowercase hex characters: the SHA-256 of the UTF-8 bytes.
 */
fun digestName(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
